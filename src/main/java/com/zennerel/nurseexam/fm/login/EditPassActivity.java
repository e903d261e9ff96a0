/*
 * Changes the password in two steps. The verify button sends the phone number to isMobile.do.
 * Status "1" disables that button, enables submit and starts a 30-second countdown whose Timer
 * thread updates the button on the UI thread. Submit posts the phone, code, old password and both
 * new-password fields to changePassword.do. On error_code "1" it saves the new password under "pw"
 * in the "login" preferences, and closing the dialog that follows opens LoginActivity and
 * finishes. onDestroy cancels the shared timer.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 * 
 */


public class EditPassActivity extends SmartActivity implements IInit {

	private Activity mContext;
	private EditText phone;
	private EditText verifycode;
	private EditText qq;
	private EditText idCard;
	private EditText opw;
	private EditText pw;
	private EditText pw2;
	private Button verifybtn;
	private Button submitBtn;

	/**
	 * 获取验证码
	 * 
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Reset to 30 before each startCount; the timer task reads and decrements it on the Timer's
	 * thread.
	 */
	int count = 30;

	/**
	 * Ticks once a second from the moment it is scheduled. With count 30, ticks 1 to 30 show the
	 * remaining seconds. On tick 31, about 30 seconds in, count is 0, so the button reads 重新获取, is
	 * re-enabled and the timer is cancelled. View changes go through runOnUiThread because
	 * TimerTask runs off the UI thread.
	 */
	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (count > 0) {
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							verifybtn.setText(" " + count + " 秒 ");
						}
					});

				} else {
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							verifybtn.setText("重新获取");
							verifybtn.setEnabled(true);
						}
					});
					// 倒计时结束，停止计时器
					timer.cancel();

				}
				count--;

			}
		};
		timer.schedule(timerTask, 0, 1000); // 并开始计时

	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止倒计时
		if (timer != null) {
			// Stops ticks that would otherwise keep posting to this activity's views after it is
			// gone; timer is null if no code was ever requested.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_edit_pass);
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("修改密码");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(false);
		mContext = this;
		initView();
		initEvent();
		initData();

	}

	@Override
	public void initView() {
		phone = (EditText) findViewById(R.id.phone);
		verifycode = (EditText) findViewById(R.id.verifycode);
		qq = (EditText) findViewById(R.id.qq);
		idCard = (EditText) findViewById(R.id.idCard);
		opw = (EditText) findViewById(R.id.opw);
		pw = (EditText) findViewById(R.id.pw);
		pw2 = (EditText) findViewById(R.id.pw2);
		verifybtn = (Button) findViewById(R.id.verifybtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
	}

	@Override
	public void initEvent() {
		verifybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobileNum = String.valueOf(phone.getEditableText());
				// An empty phone field only shows an alert whose button does nothing; no request
				// is sent.
				if (mobileNum.length() <= 0) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("请输入手机号码！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					dialog.show();

				} else {
					showProgressDialog();
					Ion.with(EditPassActivity.this)
							.load(Tools.getServerUrl()
									+ "/phonePassword/isMobile.do")
							.setBodyParameter(
									"mobile_num",
									String.valueOf(phone.getEditableText()))
							.asJsonObject()
							.setCallback(new FutureCallback<JsonObject>() {
								@Override
								public void onCompleted(Exception e,
										JsonObject result) {
									removeProgressDialog();
									if (result != null) {
										System.out.println("result:" + result);
										try {
											String status = result
													.get("status").getAsString();
											// Status "1" means the code was sent, "3" means the
											// phone number is unknown, and "2" means it exists but
											// sending failed; any other status gives no feedback.
											if ("1".equals(status)) {
												verifybtn.setEnabled(false);
												submitBtn.setEnabled(true);
												// Reset here because the previous countdown left
												// count below zero.
												count = 30;
												startCount();
											} else if ("3".equals(status)) {
												showToast("手机号不存在");
											} else if ("2".equals(status)) {
												showToast("手机号存在但发送验证码失败");
											}
										}

										catch (Exception e2) {
											e2.printStackTrace();

										}

									} else {
										showToast("网络连接失败");
										e.printStackTrace();

									}
								}
							});
				}

			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All five fields are sent exactly as typed, with no checks on this side.
				showProgressDialog();
				Ion.with(EditPassActivity.this)
						.load(Tools.getServerUrl()
								+ "/phonePassword/changePassword.do")
						.setBodyParameter("mobile_num",
								String.valueOf(phone.getEditableText()))
						.setBodyParameter("check_code",
								String.valueOf(verifycode.getEditableText()))
						.setBodyParameter("old_password",
								String.valueOf(opw.getEditableText()))
						.setBodyParameter("password",
								String.valueOf(pw.getEditableText()))
						.setBodyParameter("re_password",
								String.valueOf(pw2.getEditableText()))
						.asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e,
									JsonObject result) {
								removeProgressDialog();
								if (result != null) {
									String status = result.get("error_code").getAsString();
									// error_code "1" is success, "0" shows the server's error_msg,
									// and any other value shows the session-timeout string.
									if ("1".equals(status)) {
										showToast(result.get("error_msg")
												.getAsString());
										SharedPreferences sharedPreferences = mContext
												.getSharedPreferences("login",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences
												.edit();
										// Overwrites the saved "pw" with the new password; commit
										// writes synchronously before the dialog is shown.
										editor.putString("pw", String
												.valueOf(pw.getEditableText()));
										editor.commit();
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mContext);
										builder.setTitle("您需要重新登录");
										builder.setMessage("修改密码成功后需要您重新登录，以便更好地体验全部功能");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										// Navigation sits in the dismiss listener, not the button
										// handler, so LoginActivity opens however the dialog
										// closes, including via back.
										builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												Intent i = new Intent();
												i.setClass(mContext,
														LoginActivity.class);
												mContext.startActivity(i);
												mContext.finish();
											}
										});
										builder.create().show();
									} else if ("0".equals(status)) {
										showToast(result.get("error_msg")
												.getAsString());
									} else {
										showToast(R.string.sessionout);
									}

								} else {
									// Here e carries the request failure, since a null result
									// means no parsed reply.
									showToast("网络连接失败");
									e.printStackTrace();
								}
							}
						});
			}
		});

	}

	@Override
	public void initData() {
	}

}
