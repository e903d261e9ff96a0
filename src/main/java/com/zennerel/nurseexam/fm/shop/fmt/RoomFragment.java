/*
 * Loads a grouped list from the server's book-or-exam list endpoint with type "02" and shows it in
 * an ExpandableListView with every group expanded. setNetData pads each group's items to an even
 * count before handing the groups to ShopRoomExpandableListAdapter. The fragment also acts as the
 * list's scroll listener and keeps a floating copy of the current group's header at the top
 * (indicatorGroup). That copy is rebound when the top group changes and pushed upward as the next
 * header arrives.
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.Adapter.ShopRoomExpandableListAdapter;
import com.zennerel.nurseexam.fm.shop.entity.roomEntity;
import com.zennerel.nurseexam.fm.shop.entity.roomGroup;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomFragment extends Fragment implements IInit,ExpandableListView.OnScrollListener {
    private ProgressDialog progressDialog;
    private AsyncHttpUtil mAbHttpUtil;
    private Activity mActivity = null;
    private View view;
    private List<roomGroup> listEntity;
    private ShopRoomExpandableListAdapter mAdapter;
    private LayoutInflater mInflater;
    private ExpandableListView listView;
    private static RoomFragment instance;
    /**
     * Prefix and tag for the log lines written while the floating header is rebound or resized.
     */
    private static final String PRE = "IphoneExpandableListActivity--";
    private FrameLayout indicatorGroup;
    /**
     * The height of the group header row, measured while scrolling; 0 means no header has been
     * measured, so the floating header is not positioned.
     */
    private int indicatorGroupHeight;
    /**
     * The group currently bound into the floating header; -1 means no group has been bound yet.
     */
    private int indicatorGroupId=-1;
    private static final String TAG = "iphone";
    public static RoomFragment getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_room, null);
        mActivity = getActivity();
        listEntity = new ArrayList<>();
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ExpandableListView) view.findViewById(R.id.expandableListView);

        indicatorGroup = (FrameLayout) view.findViewById(R.id.topGroup);

        // Hidden until scrolling shows that the top row is a child item.
        indicatorGroup.setVisibility(View.GONE);



        mAdapter = new ShopRoomExpandableListAdapter(mActivity,mInflater,listEntity);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        listView.setGroupIndicator(null);
        // The header layout is attached into indicatorGroup as its first child, which onScroll
        // reuses as the convertView when rebinding.
        mInflater.inflate(R.layout.list_item, indicatorGroup,true);
        initView();
        initEvent();
        initData();

        instance=this;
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


    private void setNetData(JSONObject response)  {
        try {
            // The whole list is replaced on every successful response.
            listEntity.clear();

            List<roomGroup> jarray = JSON.parseArray(response.getString("data"),roomGroup.class);
            int size;
            int remain;
            for(int i = 0; jarray != null && i<jarray.size();i++){
                roomGroup group=jarray.get(i);
                size=group.getItem_list().size();
                // Pads each group's item count to the next even number. For example, 3 items give
                // remain 1, so 1 filler is added; 4 items need none. An empty group gives remain
                // 0, so the last-item lookup is never reached.
                remain=size%2;
                roomEntity entity;
                if(remain==0){
                    remain=0;
                }else{
                    remain=2-remain;
                }


                // pad odd-sized groups to an even count with placeholder items
                for(;remain>0;remain--){
                    entity=new roomEntity();
                    // Each filler copies the last real item's name and gets id "0".
                    entity.setName(group.getItem_list().get(group.getItem_list().size()-1).getName());
                    entity.setId("0");
                    group.getItem_list().add(entity);
                }
                listEntity.add(group);
            }


            mAdapter.notifyDataSetChanged();
            // getCount is the row count of the flattened list, and groups 0 to that count minus
            // one are expanded.
            int groupCount = listView.getCount();
            for (int i=0; i<groupCount; i++) {
                listView.expandGroup(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts type "02" and hands a successful response to setNetData. A server error shows
     * error_msg, and a network failure shows a toast.
     */
    private void send() {
        progressDialog.show();
        String url=Tools.getServerUrl()+"/phone/buy/getBuyBookOrExamList.do";
        Ion.with(this)
                .load(url)
                .setBodyParameter("type", "02")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override

                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        if (result != null) {

                            System.out.println("result:"+result);//调试用
                            try {
                                String status=result.get("error_code").getAsString();
                                if("1".equals(status)){

                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                }else{
                                    Toast.makeText(mActivity, result.get("error_msg").getAsString(),Toast.LENGTH_SHORT).show();

                                }

                            }catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, "网络连接失败",Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The row at the top edge decides the floating header's state: if it is a group header, its
     * height is recorded and the floating copy is hidden; if it is a child, the copy is shown.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        ExpandableListView listView = (ExpandableListView)view;
        int npos =  view.pointToPosition(0, 0);
        if (npos == AdapterView.INVALID_POSITION)
            return;
        long showgroupPos = listView.getExpandableListPosition(npos);
        int childPos = ExpandableListView.getPackedPositionChild(showgroupPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(showgroupPos);
        if (childPos == ExpandableListView.INVALID_POSITION)
        {
            View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
            indicatorGroupHeight = groupView.getHeight();
            indicatorGroup.setVisibility(View.GONE);
        }
        else
        {
            indicatorGroup.setVisibility(View.VISIBLE);
        }
        if (indicatorGroupHeight ==0)
            return;
        // The adapter rebinds only when the top group changes, and it fills the existing header
        // view instead of creating a new one.
        if (groupPos != indicatorGroupId)
        {
            mAdapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos), indicatorGroup.getChildAt(0), null);
            indicatorGroupId = groupPos;
            Log.e(TAG , PRE + "bind to new group,group position = "+groupPos);
            indicatorGroup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Collapses whichever group is bound at the time of the tap, because the
                    // listener reads indicatorGroupId then.
                    listView.collapseGroup(indicatorGroupId);
                }
            });
        }
        if (indicatorGroupId == -1)
            return;
        int showHeight = indicatorGroupHeight;
        // Finds the row just below the floating header. If that row belongs to another group, the
        // next header is pushing in. For example, with a height of 60 and the next header's top at
        // 40, topMargin becomes -20, so the floating header slides up 20 pixels. Within the same
        // group showHeight stays 60 and the margin stays 0.
        int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
        if (nEndPos != AdapterView.INVALID_POSITION)
        {
            long nEndPackagePos = listView.getExpandableListPosition(nEndPos);
            int nEndPosGroup = ExpandableListView.getPackedPositionGroup(nEndPackagePos);
            if (nEndPosGroup != indicatorGroupId)
            {
                View view1 = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition());
                showHeight = view1.getTop();
                Log.e(TAG , PRE+"update the show part height of indicator group:"+showHeight);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup.getLayoutParams();
            layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
            indicatorGroup.setLayoutParams(layoutParams);
        }
    }




}
