/*
 * Runs the personal "my" page: rows that open account, message, cart and order screens, a logout
 * button, a message-count badge, and an invite entry. onCreateView inflates the layout, then calls
 * initView, initEvent and initData in that order, because the listeners attach to views that
 * initView looks up. The invite row first posts the user id to the server with Ion and chooses the
 * next screen from the returned error_code. onResume refreshes the badge from the application-wide
 * message count each time the page comes back.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.application.BaseApplication;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.activation.CardActivationActivity;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.invitation.InvitationFriendsActivity;
import com.zennerel.nurseexam.fm.invitation.InvitationStep1Activity;
import com.zennerel.nurseexam.fm.login.CustomerServiceActivity;
import com.zennerel.nurseexam.fm.login.EditPassActivity;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.login.ModifyContactActivity;
import com.zennerel.nurseexam.fm.message.MessageActivity;
import com.zennerel.nurseexam.fm.shop.MyOrderListActivity;
import com.zennerel.nurseexam.fm.shop.ShopCartActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;

public class MyFragment extends Fragment implements IInit {

	private View myView;
	private Activity mActivity = null;
	private LinearLayout lay_activation, lay_editpass, lay_contact,
			lay_vservice, lay_invitation,
			lay_msgcen, lay_shopcat, lay_my_order;
	private BGABadgeTextView txt_msg;
	private AsyncHttpUtil mAbHttpUtil = null;
	private ListView listview;
	private Button btnsbmint;
	private ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cached so that click handlers and the network callback can build intents and toasts
		// without calling getActivity again.
		mActivity = getActivity();

		myView = inflater.inflate(R.layout.fragment_my, null);
		initView();
		initEvent();
		initData();
		return myView;
	}

	@Override
	public void initView() {

		lay_activation = (LinearLayout) myView
				.findViewById(R.id.lay_activation);
		lay_editpass = (LinearLayout) myView.findViewById(R.id.lay_editpass);
		lay_contact = (LinearLayout) myView.findViewById(R.id.lay_contact);
		lay_vservice = (LinearLayout) myView.findViewById(R.id.lay_vservice);
		lay_invitation = (LinearLayout) myView
				.findViewById(R.id.lay_invitation);
		lay_msgcen = (LinearLayout) myView.findViewById(R.id.lay_msgcen);
		lay_shopcat = (LinearLayout) myView.findViewById(R.id.lay_shopcat);
		lay_my_order = (LinearLayout) myView.findViewById(R.id.lay_my_order);

		btnsbmint = (Button) myView.findViewById(R.id.btnsbmint);
		txt_msg = (BGABadgeTextView) myView.findViewById(R.id.txt_msg);
		// send() shows this dialog and its callback dismisses it. It must exist before any row can
		// be clicked, which is why it is created in initView.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * One listener serves every row and branches on the clicked view's id. Most rows start their
	 * activity directly, but the invitation row goes through send(). A new row needs a lookup in
	 * initView, a registration in initEvent and a branch here.
	 */
	private final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lay_activation) {
				Intent i = new Intent();
				i.setClass(mActivity, CardActivationActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_editpass) {
				Intent i = new Intent();
				i.setClass(mActivity, EditPassActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_contact) {
				Intent i = new Intent();
				i.setClass(mActivity, ModifyContactActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_vservice) {
				Intent i = new Intent();
				i.setClass(mActivity, CustomerServiceActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_invitation) {
				send();
			} else if (v.getId() == R.id.lay_msgcen) {
				Intent i = new Intent();
				i.setClass(mActivity, MessageActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_shopcat) {
				Intent i = new Intent();
				i.setClass(mActivity, ShopCartActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.lay_my_order) {
				Intent i = new Intent();
				i.setClass(mActivity, MyOrderListActivity.class);
				startActivity(i);
			}
		}
	};

	@Override
	public void initEvent() {

		lay_activation.setOnClickListener(rowClickListener);
		lay_editpass.setOnClickListener(rowClickListener);
		lay_contact.setOnClickListener(rowClickListener);
		lay_vservice.setOnClickListener(rowClickListener);
		lay_invitation.setOnClickListener(rowClickListener);
		lay_msgcen.setOnClickListener(rowClickListener);
		lay_shopcat.setOnClickListener(rowClickListener);
		lay_my_order.setOnClickListener(rowClickListener);

		btnsbmint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Logging out marks islogin as "2" and blanks the stored password in the private
				// "login" preferences. commit writes synchronously, so both values are stored
				// before LoginActivity is started.
				SharedPreferences sharedPreferences = mActivity
						.getSharedPreferences("login",
								Activity.MODE_PRIVATE); // 私有数据
				SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
				editor.putString("islogin", "2");
				editor.putString("pw", "");
				editor.commit(); // 提交修改

				Intent intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				// The activity, not this fragment, starts the login screen with request code 5, so
				// the result goes to the host activity's onActivityResult.
				mActivity.startActivityForResult(intent, 5);
				
			}
		});
	}

	@Override
	public void initData() {

	}
	private void send() {
		// The dialog blocks the page during the request. The callback dismisses it first, on both
		// success and failure.
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phoneInviteFriends/getMajor.do")
				.setBodyParameter("userUID", Tools.getUserId(mActivity))
				.setBodyParameter("exam_type", "14")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						// A null result means the request or JSON parse failed, and only the
						// generic network-failure toast is shown.
						if (result != null) {
							System.out.println("result:" + result);
							try {
								// The code selects the next screen. "1" opens
								// InvitationStep1Activity with no extras, and "2" and "3" open
								// InvitationFriendsActivity with the major name under the key
								// "majorm_name" and major_type "1" or "2". Any other code shows
								// the server's error_msg. A missing field makes get return null,
								// which throws; the catch only logs it, so the user sees nothing.
								String status = result.get("error_code").getAsString();
								if("1".equals(status)){//没有专业
									Intent i = new Intent();
									i.setClass(mActivity, InvitationStep1Activity.class);
									startActivity(i);
								}else if("2".equals(status)){ //一个专业
									Intent i = new Intent();
									i.putExtra("majorm_name",result.get("major_name").getAsString());
									i.putExtra("major_type","1");
									i.setClass(mActivity, InvitationFriendsActivity.class);
									startActivity(i);
								}else if("3".equals(status)){   //两个专业
									Intent i = new Intent();
									i.putExtra("majorm_name",result.get("major_name").getAsString());
									i.putExtra("major_type","2");
									i.setClass(mActivity, InvitationFriendsActivity.class);
									startActivity(i);
								}else{
									Toast.makeText(mActivity, result.get("error_msg").getAsString(),Toast.LENGTH_SHORT).show();
								}
							}catch (Exception ee){
								ee.printStackTrace();
							}
						} else {
							Toast.makeText(mActivity, "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}
	
	@Override
	public void onResume() {
		// The count is shown as a plain decimal, for example 3 gives "3". Zero or a negative count
		// hides the badge.
		int msgcount = BaseApplication.getInstance().getCountmsg();
		if(msgcount>0){
			txt_msg.showTextBadge(String.format("%d", msgcount));
		}else{
			txt_msg.hiddenBadge();
		}
		super.onResume();
	}

}
