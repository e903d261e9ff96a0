/*
 * Lists the majors the caller passes in and returns the one the user taps. The caller supplies the
 * whole list as a JSON array string in the "majorinfolist" extra, so no network request is made.
 * initView reads the extra. initData runs after it, builds the list and adapter, and parses the
 * string into MajorInfo rows. A tap sends that major's id and name back in a result intent and
 * finishes the screen.
 */
package com.zennerel.nurseexam.fm.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MajorSelectActivity extends SmartActivity implements IInit {

    Activity mContext;
    private ListView listview;
    private List<MajorInfo> listEntity;
    private ListAdapter mAdapter;
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;
    /**
     * JSON array text from the launching intent. It becomes null when the extra is absent.
     */
    String majorinfolist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_major_select);
        mContext = this;
        //获取自定义标题栏
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("专业选择");
        //自定义标题栏背景
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        //设置字体居中
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);
        initView();
        initEvent();
        initData();

    }

    @Override
    public void initView() {
        listview = (ListView) mContext.findViewById(R.id.listview);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        // This must be read before initData runs, because initData parses this value straight
        // away.
        majorinfolist = getIntent().getStringExtra("majorinfolist");
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {

        // getView reads this field directly, so the adapter and the parser must share this one
        // instance.
        listEntity = new ArrayList<MajorInfo>();


        mAdapter = new ListAdapter(mContext, listEntity);
        listview.setAdapter(mAdapter);
        // The list is parsed once, at creation. Nothing reloads it on resume, so it shows exactly
        // what the caller sent.
        setNetData(majorinfolist);


    }

    private void setNetData(String response) {
        listEntity.clear();
        List<MajorInfo> jarray;
        try {
            // A null or malformed string raises an exception, either from the parser or from
            // size() on a null result. The catch logs it and leaves the already-cleared list
            // empty.
            jarray = JSON.parseArray(response, MajorInfo.class);
            for (int i = 0; i < jarray.size(); i++) {
                MajorInfo obj = jarray.get(i);
                listEntity.add(obj);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private class ListAdapter extends BaseListAdapter<MajorInfo> {
        private Context context;

        public ListAdapter(Context context, List<MajorInfo> list) {
            super(context, list);
            this.context = context;
        }


        /**
         * A recycled row keeps its holder in the unkeyed tag. The keyed param_id and param_name
         * tags are rewritten on every bind, so a reused row reports the major at its current
         * position.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getmInflater().inflate(R.layout.list_item_select, null);
                holder = new ViewHolder();
                holder.Name = (TextView) convertView.findViewById(R.id.txtname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MajorInfo entity = listEntity.get(position);
            holder.Name.setText(entity.getMajor_name());
            convertView.setTag(R.id.param_id,entity.getMajor_id());
            convertView.setTag(R.id.param_name, entity.getMajor_name());
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private class ViewHolder {
            TextView Name;

        }
    }


    /**
     * Returns the tapped major as "param_id" and "param_name" to the caller's onActivityResult.
     * The class set on the intent does not route it, because setResult does not start an activity.
     */
    private final View.OnClickListener opListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.setClass(mContext, CardActivationActivity.class);
            i.putExtra("param_id", (String) v.getTag(R.id.param_id));
            i.putExtra("param_name", (String) v.getTag(R.id.param_name));
            setResult(RESULT_OK, i);
            mContext.finish();
        }
    };


}
