/*
 * Loads one system message from the server by the id in the "msg_id" extra and shows its title,
 * content and send time. onCreate sets mActivity and then calls initView, initEvent and initData.
 * initView must run first because it finds the text views and creates the progress dialog, and
 * send uses both when initData calls it. The reply goes from send to setNetData and then to
 * loadpage.
 */
package com.zennerel.nurseexam.fm.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.message.entity.SysMessageInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgViewActivity extends SmartActivity implements IInit {
	private Activity mActivity = null;
	private TextView msg_title;
	private TextView txtmsg_content;
	private TextView txtsend_time;
	private String msg_id;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.activity_sys_msg_view);

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		
		mAbTitleBar.setTitleText("师生交流");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		this.setTitleBarAbove(true);
		// initView calls mActivity.findViewById, so this assignment has to come before it.
		mActivity = this;
		
		initView();
		initEvent();
		initData();
	}
	@Override
	public void initView() {
		msg_title = (TextView) mActivity.findViewById(R.id.msg_title);
		txtmsg_content = (TextView) mActivity.findViewById(R.id.txtmsg_content);
		txtsend_time = (TextView) mActivity.findViewById(R.id.txtsend_time);
		// If the extra is missing, msg_id is null and is still posted as the body parameter.
		msg_id = this.getIntent().getStringExtra("msg_id");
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
	//数据获取
	private void send(){
		progressDialog.show();
		Ion.with(this)
		  .load(Tools.getServerUrl()+"/Message/SysMessageContent.do")
		  .setBodyParameter("msg_id", msg_id)
		  .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	// The dialog is dismissed before any branch runs, so it closes on success, on a
		    	// server error and on a network failure.
		    	progressDialog.dismiss();
				 if(result != null){
					 System.out.println("result:"+result);
					 try {
						 // Only an error_code of "1" counts as success; any other value shows the
						 // server's error_msg as a toast.
						 String status = result.get("error_code").getAsString();
						 if("1".equals(status)){
							 // The Gson object is rebuilt as an org.json JSONObject from its text,
							 // so setNetData can read "data" with getString.
							 JSONObject obj = new JSONObject(result.toString());		
					    	 setNetData(obj);
						 }else{
								Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show(); 
						 }
					 } catch (JSONException e1) {
						 e1.printStackTrace();
					 }
				 }else{
					 // A null result means the request itself failed, and e carries the cause.
					 Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show(); 
					 e.printStackTrace();
				}
		    }
		});
	}
	private void setNetData(JSONObject response) {
		try {
			// "data" must hold a JSON array as text; only its first element is shown, and an empty
			// array leaves the views unchanged.
			List<SysMessageInfo> jarray = JSON.parseArray(response.getString("data"), SysMessageInfo.class); 
			if (jarray.size() > 0) {
				loadpage(jarray.get(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void loadpage(SysMessageInfo sysMessageInfo) {
		msg_title.setText(sysMessageInfo.getMsg_title());
		txtmsg_content.setText(sysMessageInfo.getMsg_content());
		txtsend_time.setText(sysMessageInfo.getSend_time());
	}
}
