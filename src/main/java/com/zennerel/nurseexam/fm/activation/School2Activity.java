/*
 * Second step of the school picker. It lists the entries School1Activity passes in the "infolist"
 * extra and returns the one the user taps. The extra is a JSON array built from one top-level
 * unit's nested list. initView reads it, and initData then parses it into SelSchoolInfo rows, with
 * no network call. A tap puts the entry's unit id and name into a result intent and finishes the
 * screen. School1Activity then forwards that intent to its own caller.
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

public class School2Activity extends SmartActivity implements IInit {

    Activity mContext;
    private ListView listview;
    private List<SelSchoolInfo> listEntity;
    private ListAdapter mAdapter;
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;
    /**
     * JSON array text from School1Activity. It becomes null when the extra is missing.
     */
    String infolist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_school2);
        mContext = this;
        //获取自定义标题栏
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("学校选择");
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
        // This must be read before initData runs, because initData parses this value.
        infolist = getIntent().getStringExtra("infolist");
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {

        // The same instance is handed to the adapter and read directly by getView, so setNetData
        // refills it rather than replacing it.
        listEntity = new ArrayList<SelSchoolInfo>();


        mAdapter = new ListAdapter(mContext, listEntity);
        listview.setAdapter(mAdapter);
        // The list is filled once, at creation. Since nothing reloads it on resume, the rows stay
        // as they were passed in.
        setNetData(infolist);

    }

    private void setNetData(String response) {
        listEntity.clear();
        List<SelSchoolInfo> jarray;
        try {
            // A null or malformed string ends in an exception that the catch logs, leaving the
            // cleared list empty.
            jarray = JSON.parseArray(response, SelSchoolInfo.class);
            for (int i = 0; i < jarray.size(); i++) {
                SelSchoolInfo obj = jarray.get(i);
                listEntity.add(obj);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private class ListAdapter extends BaseListAdapter<SelSchoolInfo> {
        private Context context;

        public ListAdapter(Context context, List<SelSchoolInfo> list) {
            super(context, list);
            this.context = context;
        }


        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Only freshly inflated rows get a new holder; recycled rows reuse the one stored in
            // the unkeyed tag.
            if (convertView == null) {
                convertView = getmInflater().inflate(R.layout.list_item_select, null);
                holder = new ViewHolder();
                holder.Name = (TextView) convertView.findViewById(R.id.txtname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SelSchoolInfo entity = listEntity.get(position);
            holder.Name.setText(entity.getUnit_name());
            // The keyed tags are rewritten on every bind, so a recycled row reports the unit at
            // its current position.
            convertView.setTag(R.id.param_id, entity.getUnit_id());
            convertView.setTag(R.id.param_name, entity.getUnit_name());
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private class ViewHolder {
            TextView Name;

        }
    }


    /**
     * Puts the tapped unit's id and name in the result and finishes. School1Activity's
     * onActivityResult receives the intent and passes it on to its own caller unchanged.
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
