/*
 * Shows books as an expandable list of groups and keeps a copy of the current group's header
 * pinned at the top while the list scrolls. onCreateView builds the list and adapter over the
 * shared listEntity. It then creates the progress dialog in initView, so that initData can send
 * the request and show that dialog. The Ion callback passes a successful response to setNetData,
 * which refills listEntity in place, notifies the adapter and expands every group. onScroll
 * rebinds and slides the indicatorGroup overlay using the adapter's group views.
 */
package com.zennerel.nurseexam.fm.shop.fmt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.Adapter.ShopBookExpandableListAdapter;
import com.zennerel.nurseexam.fm.shop.entity.bookGroup;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍
 */
public class BookFragment extends Fragment implements IInit,
        AbsListView.OnScrollListener {
    private static final String PRE = "IphoneExpandableListActivity--";

    private static final String TAG = "iphone";

    /**
     * Set at the end of onCreateView, so getInstance returns null until a view has been created
     * and afterwards returns the latest one.
     */
    private static BookFragment instance = null;

    private Activity mActivity = null;

    /**
     * 网络请求类
     */
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;

    private ExpandableListView listView;

    private List<bookGroup> listEntity;

    private ShopBookExpandableListAdapter mAdapter;

    /**
     * Group currently bound to the overlay; -1 means none yet, and onScroll skips positioning the
     * overlay in that case.
     */
    private int indicatorGroupId = -1;

    /**
     * Height of a group row, recorded when a group row is first at the top; while it is still
     * zero, onScroll returns before binding or moving the overlay.
     */
    private int indicatorGroupHeight;

    private LayoutInflater mInflater;

    private FrameLayout indicatorGroup;
    private View view;

    public static BookFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_book, null);
        mActivity = getActivity();
        listEntity = new ArrayList<bookGroup>();
        mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView = (ExpandableListView) view
                .findViewById(R.id.expandableListView);

        indicatorGroup = (FrameLayout) view.findViewById(R.id.topGroup);
        indicatorGroup.setVisibility(View.GONE);

        // The adapter receives the same listEntity object, so the clear and add calls in
        // setNetData become visible after notifyDataSetChanged.
        mAdapter = new ShopBookExpandableListAdapter(mActivity, mInflater,
                listEntity);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        listView.setGroupIndicator(null);

        // Attaches one row to the overlay frame so that indicatorGroup.getChildAt(0) in onScroll
        // has a view to pass to getGroupView for reuse.
        mInflater.inflate(R.layout.list_item, indicatorGroup, true);
        initView();
        initEvent();
        initData();
        // Assigned only after the view and request are set up.
        instance = this;
        return view;
    }

    @Override
    public void initView() {

        mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

        send();
    }

    /**
     * 网络请求回调函数
     *
     * @param response
     */
    private void setNetData(JSONObject response) {
        try {
            // Cleared before parsing, so a missing or null "data" field leaves the list empty.
            listEntity.clear();
            List<bookGroup> jarray = JSON.parseArray(response.getString("data"), bookGroup.class);
            int i;
            for (i = 0; jarray != null && i < jarray.size(); i++) {
                bookGroup obj = jarray.get(i);
                listEntity.add(obj);
            }
            mAdapter.notifyDataSetChanged();
            // getCount returns flat rows rather than groups, read once before any group is
            // expanded.
            int groupCount = listView.getCount();
            for (i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send() {

        // Shown before the request and dismissed first thing in the callback, whether the request
        // succeeded or not.
        progressDialog.show();

        //需要获取的资源
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phone/buy/getBuyBookOrExamList.do")
                .setBodyParameter("type", "01")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {

                progressDialog.dismiss();
                if (result != null) {
                    System.out.println("result:" + result);
                    String status;
                    try {
                        // Only "1" counts as success; any other code shows the server's error_msg
                        // in a toast.
                        status = result.get("error_code").getAsString();//0失败 ，1成功
                        if ("1".equals(status)) {
                            // Re-parsed from its string form because setNetData takes an org.json
                            // object rather than the Gson one.
                            JSONObject obj = new JSONObject(result.toString());
                            setNetData(obj);
                        } else {
                            Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException parseException) {
                        parseException.printStackTrace();
                    }
                } else {
                    // A null result means the request failed, and e carries the cause.
                    Toast.makeText(mActivity, "网络连接失败",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        ExpandableListView listView = (ExpandableListView) view;

        // Finds the flat row under the list's top-left corner; if nothing is there, such as on an
        // empty list, the overlay is left as it is.
        int npos = view.pointToPosition(0, 0);
        if (npos == AbsListView.INVALID_POSITION)
            return;

        // The packed position gives both the group and the child; a child value of -1 means the
        // top row is a group header.
        long pos = listView.getExpandableListPosition(npos);
        int childPos = ExpandableListView.getPackedPositionChild(pos);
        int groupPos = ExpandableListView.getPackedPositionGroup(pos);

        if (childPos == AbsListView.INVALID_POSITION) {// 第一个可见的是一个组
            // getChildAt takes an index among the visible children, so the first visible flat
            // position is subtracted.
            View groupView = listView.getChildAt(npos
                    - listView.getFirstVisiblePosition());
            indicatorGroupHeight = groupView.getHeight();
            indicatorGroup.setVisibility(View.GONE);
        } else {// 第一个可见的是组中的一个孩子 显示指示器
            indicatorGroup.setVisibility(View.VISIBLE);
        }

        if (indicatorGroupHeight == 0)
            return;

        // 设置指示器可见的时候的内容（组名+图标）
        // 如果当前指示器显示的组跟根据第一个可见的View计算出来的组不符 则重新显示组信息
        if (groupPos != indicatorGroupId) {
            // The overlay's row is passed as convertView with a null parent, so the adapter
            // redraws that row for the group now at the top.
            mAdapter.getGroupView(groupPos,
                    listView.isGroupExpanded(groupPos),
                    indicatorGroup.getChildAt(0), null);
            indicatorGroupId = groupPos;
            Log.e(
                    TAG,
                    PRE + "bind to new group,group position = "
                            + indicatorGroupId);
            // Tapping the overlay collapses the group it currently shows.
            indicatorGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listView.collapseGroup(indicatorGroupId);
                }

            });
        }

        // 设置指示器的显示位置 实现过度下移效果
        if (indicatorGroupId == -1)// 尚未选择要显示的组信息
            return;
        int showHeight = indicatorGroupHeight;
        // Looks at the row just below the overlay's bottom edge to see whether the next group's
        // header is pushing in.
        int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);

        if (nEndPos != AbsListView.INVALID_POSITION) {
            long pos1 = listView.getExpandableListPosition(nEndPos);
            int groupPos1 = ExpandableListView.getPackedPositionGroup(pos1);

            if (groupPos1 != indicatorGroupId) {
                // The incoming header's top becomes the visible height of the overlay.
                showHeight = listView.getChildAt(nEndPos
                        - listView.getFirstVisiblePosition()).getTop();
                Log.e(TAG, PRE + "update the show part height of indicator group:"+showHeight);
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
                    .getLayoutParams();
            // Example: a height of 80 with the next header's top at 30 gives a margin of -50, so
            // only the bottom 30 px of the overlay show. When the same group continues, showHeight
            // equals the height and the margin is 0.
            layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
            indicatorGroup.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


}
