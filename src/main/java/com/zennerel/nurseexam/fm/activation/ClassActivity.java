/*
 * Shows the classes of one school and hands the class the user picks back to the calling screen.
 * The school id arrives in the "school_id" intent extra. onCreate sets up the title bar and then
 * calls initView, initEvent and initData in that order, so the list view exists before the adapter
 * is attached to it. Each onResume posts the id to the server and parses a successful reply into
 * the list that the adapter reads. Tapping a row puts that class's id and name into a result
 * intent and closes the screen.
 */
package com.zennerel.nurseexam.fm.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ClassActivity extends SmartActivity implements IInit {

    Activity mContext;
    private ListView listview;
    private List<SelSchoolInfo> listEntity;
    private ListAdapter mAdapter;
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;
    /**
     * School id taken from the launching intent. If it is empty or missing, send makes no request
     * and the list stays empty.
     */
    String school_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_class);
        mContext = this;
        //获取自定义标题栏
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("选择班级");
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
        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty in send
        // treats null the same as an empty string.
        school_id = getIntent().getStringExtra("school_id");
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        // Created once here and then refilled in place. getView reads this field directly and the
        // adapter was built with the same instance, so replacing the list instead of refilling it
        // would leave the adapter out of step with the rows it draws.
        listEntity = new ArrayList<SelSchoolInfo>();
        mAdapter = new ListAdapter(mContext, listEntity);
        listview.setAdapter(mAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including each return from another screen, so the class list is
        // fetched again every time.
        send();
    }

    private void send() {
        // With no school id there is nothing to query, so the progress dialog is never shown and
        // no request is made.
        if (!TextUtils.isEmpty(school_id)) {
            progressDialog.show();
            String url = Tools.getServerUrl() + "/phoneloginservice/SelClass.do";
            // The school id is sent as the "schoolid" form body parameter, and the reply is parsed
            // as a JSON object.
            Ion.with(this).load(url).setBodyParameter("schoolid", school_id).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    progressDialog.dismiss();
                    // A null result means the request or the JSON parsing failed, so the user gets
                    // a connection-failure toast instead of a list.
                    if (result != null) {
                        System.out.println("result:" + result);
                        String status;
                        try {
                            // An error_code of "1" counts as success; any other value shows the
                            // server's error_msg. If a member is missing, Gson's get returns null
                            // and the resulting exception is caught and logged, so no toast
                            // appears.
                            status = result.get("error_code").getAsString();
                            if ("1".equals(status)) {
                                // The "data" member is turned back into JSON text so that fastjson
                                // can parse it as a list of SelSchoolInfo.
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
    }

    private void setNetData(String response) {
        // Clearing first stops repeated resumes from stacking rows. For example, two loads that
        // each return three classes leave three rows, not six.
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


        /**
         * When Android passes in a recycled row, its holder comes back from the unkeyed tag. The
         * keyed param_id and param_name tags are separate slots and are rewritten on every bind,
         * so a reused row always carries the id and name of its current position.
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
            SelSchoolInfo entity = listEntity.get(position);
            holder.Name.setText(entity.getUnit_name());
            convertView.setTag(R.id.param_id,entity.getUnit_id());
            convertView.setTag(R.id.param_name, entity.getUnit_name());
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private class ViewHolder {
            TextView Name;

        }
    }


    /**
     * One listener is shared by all rows. It reads the id and name from the tapped view's keyed
     * tags, not from a position. setResult only delivers the intent to the caller's
     * onActivityResult; the CardActivationActivity class set on it does not start that screen.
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
