/*
 * Runs the registration screen, where the user enters a mobile number, asks for an SMS code and
 * then submits the form. The SMS button posts the number to the server. A status "1" reply stores
 * the returned code as a tag on the code field, enables submit if the agreement box is ticked, and
 * starts a 30-second countdown on the button. That countdown runs on a Timer thread that posts UI
 * changes through runOnUiThread. Submit runs validateInput and then reg, which posts the form,
 * saves any Cookie request header under "CK", and on success saves the number and password under
 * "un"/"pw" in the "login" preferences before finishing. StartActivity reads those keys to log in
 * automatically.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.kyleduo.switchbutton.SwitchButton;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RegActivity extends SmartActivity implements IInit {


	/**
	 * Set to this in onCreate; the network callbacks and timer ticks use it to build dialogs, post
	 * to the UI thread and finish the screen.
	 */
	Activity mContext;
	SwitchButton sbis_hszy;
	TextView txtReadAgreement,txtmobile_num, txtloginname, txtuser_name, txtidentity_card,
			txtpassword, txtre_password,txtqq;
	Button btnpostsms, btnsbmint;
	CheckBox cb_agree;
	private EditText txtcheck_code;
	
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Receives the value of the last Cookie header found on the registration request.
	 */
	private String strCK;
	/**
	 * Seconds left in the SMS countdown; set to 30 before startCount and decremented once per tick
	 * on the timer thread, while the UI runnables read it whenever they get to run.
	 */
	int count;

	/**
	 * While count is above 0, each tick disables the button and shows the remaining seconds; the
	 * first tick at 0 or below restores the retry text, re-enables the button and cancels the
	 * timer.
	 */
	public void startCount() {
		// 停止上一次的倒计时，避免多个计时器同时递减
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (count > 0) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnpostsms.setEnabled(false);
							btnpostsms.setText(" " + count + " 秒 ");
						}
					});
				} else {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnpostsms.setText("重新获取");
							btnpostsms.setEnabled(true);
						}
					});
					// 倒计时结束，停止计时器
					timer.cancel();
				}
				count--;
			}
		};
		// A delay of 0 makes the first tick run at once, then every 1000 ms; a cancelled
		// java.util.Timer cannot be scheduled again, which is why each call builds a new Timer.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止倒计时
		if (timer != null) {
			// Without this the timer thread would keep posting button updates to a destroyed
			// activity.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_reg_new);
		mContext = this;
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("注册");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);

		mAbTitleBar.setTitleBarBackground(R.color.new_orange);

		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		// The title bar is configured first; initView, initEvent and initData then run in that
		// order, because events need the views that initView binds.
		this.setTitleBarAbove(true);
		this.initView();
		this.initEvent();
		this.initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg, menu);
		return true;
	}

	@Override
	public void initView() {


		txtReadAgreement= (TextView) findViewById(R.id.txtReadAgreement);
		txtmobile_num = (TextView) findViewById(R.id.txtmobile_num);
		txtloginname = (TextView) findViewById(R.id.txtloginname);
		txtuser_name = (TextView) findViewById(R.id.txtuser_name);
		txtidentity_card = (TextView) findViewById(R.id.txtidentity_card);
		txtpassword = (TextView) findViewById(R.id.txtpassword);
		txtre_password = (TextView) findViewById(R.id.txtre_password);
		btnpostsms = (Button) findViewById(R.id.btnpostsms);
		btnsbmint = (Button) findViewById(R.id.btnsbmint);
		txtcheck_code=(EditText) findViewById(R.id.txtcheck_code);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
	}

	@Override
	public void initEvent() {

		txtReadAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent	 i = new Intent();		
	 		i.setClass(RegActivity.this, AgreementActivity.class);
	 		startActivity(i);
							
			}
		});
		// Submit follows the agreement checkbox, so it can only be pressed while the box is
		// ticked.
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				btnsbmint.setEnabled(arg1);
			}
		});

		btnpostsms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The SMS request sends an empty username and type; only the mobile number comes
				// from the form.
				String username = "";
				String mobileNum = String.valueOf(txtmobile_num
						.getEditableText());

				// Only an empty number is rejected here; its format is not checked on the client.
				if (mobileNum.length() <= 0) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("提示").setMessage("请输入手机号码！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create();
					dialog.show();
				} else {
					showProgressDialog();
					Ion
							.with(RegActivity.this)
							.load(Tools.getServerUrl()+"/phonePassword/shortmessagesend.do")
							.setBodyParameter("username", username)
							.setBodyParameter("mobile_num", mobileNum)
							.setBodyParameter("type", "")
							.asJsonObject()
							.setCallback(new FutureCallback<JsonObject>() {
									@Override
									public void onCompleted(Exception e,
											JsonObject result) {
										// Ion passes either a parsed result or an exception, so a
										// null result means the request or its JSON parsing failed
										// and is handled in the else branch.
										removeProgressDialog();
										if (null != result) {
											System.out.println("result:"
													+ result);
											try {

												String status = result.get(
														"status").getAsString();
												if ("1".equals(status)) {
													// The server's code is kept as a tag under
													// R.id.check_code; reg sends whatever the user typed
													// into the field, not this tag.
													txtcheck_code.setTag(R.id.check_code, result.get("check_code").getAsString());
													btnsbmint
															.setEnabled(cb_agree
																	.isChecked());
													// Resetting count before startCount gives a fresh
													// 30-second run even if an earlier countdown is
													// active, since startCount cancels the old timer
													// first.
													count = 30;
													startCount();
												} else if ("3".equals(status)) {
													showToast("手机号已存在");
												} else if ("2".equals(status)) {
													showToast("手机号存在但发送验证码 失败");
												} else {
													showToast(result
															.get("error_msg")
															.getAsString());
												}
											} catch (Exception e1) {
												// A missing status, check_code or error_msg makes
												// get return null, so getAsString throws and the
												// error is only logged with no toast.
												e1.printStackTrace();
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
		btnsbmint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					
				// reg only runs when validateInput returns true; each failed check has already
				// shown its own toast.
				if (validateInput()) {
					reg();
				}					
			}
		});

	}

	@Override
	public void initData() {
	}

	// 注册事件
	public void reg() {
		// Posts the form with the mobile number as logname; withResponse exposes the request
		// headers as well as the JSON body.
		showProgressDialog();
		Ion.with(this)
				.load(Tools.getServerUrl()+"/phone/register/new_register.do")
				.setBodyParameter("logname",
						txtmobile_num.getText().toString())
				.setBodyParameter("verification_code",
						txtcheck_code.getText().toString())
				.setBodyParameter("password",
						txtpassword.getText().toString())
				.setBodyParameter("re_password",
						txtre_password.getText().toString())
				.setBodyParameter("user_name",
						txtuser_name.getText().toString())
				.setBodyParameter("identity_card",
						txtidentity_card.getText().toString()).asJsonObject()
				.withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e,
							Response<JsonObject> result) {
						removeProgressDialog();
						if (null != result) {
							System.out.println(result.getRequest().toString());

	                        // Scans the request headers for Cookie and saves its value under "CK"
	                        // in the "power" preferences; if several match, the last one is kept.
	                        Header[] hders=result.getRequest().getHeaders().toHeaderArray();
	                        for (int i = 0; i < hders.length; i++) {
	                            Header h=hders[i];
	                            System.out.println("name ==="+h.getName());
	                            if(h.getName().equals("Cookie")){
	                                strCK=h.getValue();

	                                SharedPreferences mySharedPreferences=getSharedPreferences("power",Activity.MODE_PRIVATE);
	                                mySharedPreferences.edit().putString("CK",h.getValue()).commit();
	                            }
	                        }
						}
						if (null != result) {
							try {

								// error_code "1" means success, "0" carries a server message, and
								// any other value shows a generic error.
								String status=result.getResult().get("error_code").getAsString();
								if ("1".equals(status)) {
									
									showToast("保存成功！");
									SharedPreferences sharedPreferences;
									sharedPreferences = getSharedPreferences("login",
											Context.MODE_PRIVATE);
									// These keys are what StartActivity's checkLogin reads, so the
									// next launch logs in with the new account.
									sharedPreferences.edit().putString("un", txtmobile_num.getText().toString()).commit();
									sharedPreferences.edit().putString("pw", txtpassword.getText().toString()).commit();
									
									mContext.finish();

								} else if ("0".equals(status)) {
									showToast(result.getResult().get("error_msg")
											.getAsString());
								}else{
									showToast("未知错误，请联系管理员！");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							showToast("网络连接失败");
						}
					}
				});
	}

	/**
	 * Each failed check shows a toast and clears flag, and checks guarded by flag are then
	 * skipped; for example, an empty phone number shows one toast and the verification-code check
	 * never runs.
	 */
	public boolean validateInput() {
		boolean flag = true;
		if (flag && TextUtils.isEmpty(txtmobile_num.getText().toString())) {
			showToast("请输入手机号码");
			flag = false;
		}
		
		if (flag && TextUtils.isEmpty(txtpassword.getText().toString())) {
			showToast("请输入密码");
			flag = false;
		}else if (flag && TextUtils.isEmpty(txtre_password.getText().toString())) {
			showToast("请确认密码");
			flag = false;
		}else if(!txtpassword.getText().toString().equals(txtre_password.getText().toString())){
			showToast("密码与确认密码不一致");
			flag = false;
		}
		
		if (flag && TextUtils.isEmpty(txtcheck_code .getText().toString())) {
			showToast("请输入验证码");
			flag = false;
		}
	
		return flag;
	}

}
