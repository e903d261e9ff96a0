/*
 * Shows the list of majors for the person-machine dialogue exam, lets the user pick one and saves
 * that choice. On every onResume, send posts the user id and exam type 13 to getMajor.do, and
 * setNetData refills the rows from the returned data array. The inner adapter keeps the choice as
 * a map from row position (as a string) to a checked flag, and getVallue turns that map back into
 * a major id. The submit button checks that a major is chosen and posts it to saveInfo.do; on
 * success it opens the mock exam screen with exam type 13 and closes this one.
 */
package com.zennerel.nurseexam.fm.machine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.activation.School2Activity;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 人机对话页
 */
public class MachineActivity extends SmartActivity implements IInit {

    /**
     * Set to this in onCreate, then used for view lookups, toasts, requests and the finish after
     * saving.
     */
    Activity mContext;
    private ListView listview;
    private Button btnsbmint;
    private ProgressDialog progressDialog;
    private List<MachineTypeInfo> listEntity;
    private ListAdapter mAdapter;
    private AsyncHttpUtil mAbHttpUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_machine);
        mContext = this;
        SmartTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("人机对话");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);

        // Order matters: initView must find the list and button before initEvent attaches the
        // listener and initData attaches the adapter, and mAdapter must exist before the first
        // request from onResume reaches setNetData.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        listview = (ListView)mContext.findViewById(R.id.listview);
        btnsbmint = (Button)mContext.findViewById(R.id.btnsbmint);

        // Used only by send; submit uses the base activity's showProgressDialog instead.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initEvent() {
        btnsbmint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(validateInput()){
                    submit();
                }
            }
        });
    }

    //验证输入
    public boolean validateInput(){
        // An empty id from getVallue means no row is checked, either because none was tapped or
        // because the checked row was tapped again to clear it.
        boolean isOk = true;

        //验证专业ID是否选择
        if(isOk && TextUtils.isEmpty(mAdapter.getVallue())){
            isOk = false;
            showToast("请选择专业");
        }

        return isOk;
    }

    //验证成功，提交表单此表验证后数据
    public void submit(){
        // Posts only the chosen major id; the user is not sent here, unlike in send.
        showProgressDialog();
        Ion.with(mContext)
                .load(Tools.getServerUrl()+"/phonePersonMachine/saveInfo.do")
                .setBodyParameter("major_id", mAdapter.getVallue())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                removeProgressDialog();

                // A null result means the request itself failed, and e then holds the cause.
                if(result != null){
                    try {

                        // error_code decides the outcome: "1" saves and moves on to QGMKActivity,
                        // "0" shows the server's error_msg, and any other value shows a generic
                        // message. A missing body or field throws and is only logged, with no
                        // toast.
                        String status = result.getResult().get("error_code").getAsString();

                        if("1".equals(status)){
                            showToast("保存成功！");
                            Intent i = new Intent();
                            i.setClass(mContext, QGMKActivity.class);
                            // The same exam type 13 that send uses to fetch the majors.
                            i.putExtra("ExamType", "13");
                            startActivity(i);
                            // Finishing removes this picker, so Back from the exam screen does not
                            // return to it.
                            mContext.finish();
                        }else if("0".equals(status)){
                            showToast(result.getResult().get("error_msg").getAsString());
                        }else{
                            showToast("未知错误，请联系管理员！");
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }else {
                    showToast("网络连接失败");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
        // getView and getVallue read rows from this activity list directly, so setNetData refills
        // the same list in place rather than replacing it.
        listEntity = new ArrayList<MachineTypeInfo>();
        mAdapter = new ListAdapter(mContext, listEntity);
        listview.setAdapter(mAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, which covers the first showing after onCreate and every return
        // from another screen.
        send();
    }

    /**
     * Loads the majors for the current user and exam type 13. On error_code "1" the data element
     * is passed to setNetData as JSON text; on any other code the server's error_msg is toasted.
     * The dialog is dismissed before parsing in every outcome.
     */
    private void send(){
        progressDialog.show();
        Ion.with(this)
               .load(Tools.getServerUrl()+"/phonePersonMachine/getMajor.do")
               .setBodyParameter("userUID", Tools.getUserId(mContext))
               .setBodyParameter("exam_type", "13")
            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                progressDialog.dismiss();
                if(result != null){
                    System.out.println("result:"+result);
                    try {
                        String status = result.get("error_code").getAsString();

                        if("1".equals(status)){
                            setNetData(result.get("data").toString());
                        }else{
                            Toast.makeText(mContext,result.get("error_msg").getAsString(),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }else {
                    Toast.makeText(mContext,"网络连接失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setNetData(String response){
        // Cleared first so that repeated loads from onResume replace the rows rather than append
        // to them; the chosen major keeps its selection at its new row, if it is still listed.
        String chosen = mAdapter.getVallue();
        listEntity.clear();
        mAdapter.states.clear();
        try {
            // fastjson maps each element's major_id and majorm_name onto a MachineTypeInfo; a
            // parse failure is only logged.
            List<MachineTypeInfo> jarray = JSON.parseArray(response,MachineTypeInfo.class);
            for(int i=0;i<jarray.size();i++){
                MachineTypeInfo obj = jarray.get(i);
                listEntity.add(obj);
                // Example: if major "7" was checked at row 2 and the new data lists it first, key
                // "0" is set to true.
                if(!chosen.isEmpty() && chosen.equals(obj.getMajor_id()))
                    mAdapter.states.put(String.valueOf(i), true);
            }

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selection lives in states, keyed by row position as a string. After any tap, at most one key
     * is true, because each tap first clears every key.
     */
    public class ListAdapter extends BaseListAdapter<MachineTypeInfo>
    {
        private Context context;
        HashMap<String, Boolean> states=new HashMap<String, Boolean>();
        public ListAdapter(Context context, List<MachineTypeInfo> list) {
            super(context, list);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {

            final ViewHolder holder;

            if(convertView == null){

                //初始化 convertView 与 holder
                convertView = this.getmInflater().inflate(R.layout.list_item_select_machine, null);
                holder = new ViewHolder();

                //获得 convertView 组件
                holder.Name = (TextView)convertView.findViewById(R.id.txtname);
                holder.States = (RadioButton)convertView.findViewById(R.id.rb_states);

                //数据填充完成后，设置 convertView 的 Tag
                convertView.setTag(holder);
            }else{
                //若是从缓存中获取则直接获取 holder 的 Tag
                holder = (ViewHolder) convertView.getTag();
            }

            //获得list中的第position个数据
            MachineTypeInfo entity = listEntity.get(position);

            //设置标题显示
            holder.Name.setText(entity.getMajorm_name());

            // The listener is set again on every bind, so a recycled row captures its current
            // position and holder. A tap clears every flag and then gives this row the opposite of
            // its shown state: tapping an unchecked row selects only that row, and tapping the
            // checked row leaves none selected. The refresh then redraws all rows from the map.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (String key : states.keySet()) {
                        states.put(key, false);

                    }
                    states.put(String.valueOf(position), !holder.States.isChecked());

                    ListAdapter.this.notifyDataSetChanged();
                }
            });
            // Rows never tapped get an explicit false entry, so the map gains one key for each row
            // bound. Only a true entry checks the radio button.
            boolean res=false;
            if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
                res=false;
                states.put(String.valueOf(position), false);

            }
            else
                res = true;

            holder.States.setChecked(res);

            return convertView;
        }

        /**
         * 返回选中专业的ID
         */
        public String getVallue() {
            // Returns the id of the first row found with a true flag, or "" if there is none. With
            // at most one true entry, the HashMap's iteration order does not change the answer.
            // Example: states {"0":false,"1":true} returns listEntity.get(1).getMajor_id().
            String value = "";
            if(states.size()>0){
                Iterator iter = states.keySet().iterator();
                int index=-1;
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Boolean val = states.get(key);
                    if(val){
                        index = Integer.parseInt(key);
                        break;
                    }
                }

                if(index>-1){
                    MachineTypeInfo entity = listEntity.get(index);
                    value = entity.getMajor_id();
                }
            }

            return value;


        }

        /**
         * 存放列表项控件句柄
         */
        private class ViewHolder
        {
            TextView Name;
            RadioButton States;
        }

        /**
         * Opens School2Activity with the string stored under the clicked view's param_value tag,
         * expecting a result under request code 1.
         */
        private final View.OnClickListener opListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                i.setClass(mContext, School2Activity.class);
                i.putExtra("infolist",(String) view.getTag(R.id.param_value));
                startActivityForResult(i,1);
            }
        };



    }
}
