/*
 * First step of a two-level school picker. On every resume it fetches the top-level units from the
 * server, with no parameters, and lists their names. Each row carries its unit's nested list,
 * turned back into JSON text. Tapping a row opens School2Activity with that text and waits for a
 * result under request code 1. When School2Activity returns RESULT_OK, its intent, which holds the
 * chosen id and name, is passed unchanged to this screen's caller and this screen closes as well.
 * The original caller therefore receives the final choice directly.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

public class School1Activity extends SmartActivity implements IInit {

    Activity mContext;
    private ListView listview;
    private List<SelSchoolInfo> listEntity;
    private ListAdapter mAdapter;
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_school1);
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
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {

        // Created once. getView reads this field and setNetData clears and refills it, so the
        // adapter always sees the same instance.
        listEntity = new ArrayList<SelSchoolInfo>();


        mAdapter = new ListAdapter(mContext, listEntity);
        listview.setAdapter(mAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, including when the user backs out of School2Activity, so
        // the unit list is reloaded each time.
        send();
    }

    private void send() {
        progressDialog.show();
        String url = Tools.getServerUrl() + "/phoneloginservice/SelSchool2.do";
        Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                progressDialog.dismiss();
                // A null result means the request or the JSON parsing failed, and the user sees a
                // connection-failure toast.
                if (result != null) {
                    System.out.println("result:" + result);
                    String status;
                    try {
                        status = result.get("error_code").getAsString();
                        // "1" is the success code. Any other code shows the server's error_msg. A
                        // missing member yields null from Gson, and the exception that follows is
                        // caught and logged.
                        if ("1".equals(status)) {
                            setNetData(result.get("data").toString());

                        } else {
                            Toast.makeText(mContext, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
    }

    private void setNetData(String response) {
        // Cleared first so that reloads on each resume replace the rows instead of adding to them.
        listEntity.clear();
        List<SelSchoolInfo> jarray;
        try {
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
            // Each row stores its unit's nested list as JSON text under param_value. For example,
            // a unit whose list holds two entries stores a two-element array, and School2Activity
            // parses that into two rows. No id or name is tagged here, so a top-level unit cannot
            // itself be returned as the choice.
            convertView.setTag(R.id.param_value, JSON.toJSONString(entity.getList()));
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private class ViewHolder {
            TextView Name;

        }
    }


    private final View.OnClickListener opListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.setClass(mContext, School2Activity.class);
            i.putExtra("infolist", (String) v.getTag(R.id.param_value));
            // Request code 1 must match the value that onActivityResult checks before it forwards
            // the result.
            startActivityForResult(i, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of School2Activity gives RESULT_CANCELED, so this screen stays open and
        // another unit can be picked. Only RESULT_OK under request code 1 forwards the data and
        // closes this screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();

        }
    }
}
