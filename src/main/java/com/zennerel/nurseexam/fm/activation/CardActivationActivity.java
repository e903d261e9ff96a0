/*
 * Activity that binds a card to the logged-in account. When the card number field loses focus,
 * checkCardNo asks the server about the card, stores the parsed reply in checkinfo, and loadpagae
 * rebuilds the form from it. The major, school and class pickers are started for a result with
 * request codes 1, 2 and 3. onActivityResult puts the chosen id in the view's tag and the name in
 * its text. Submitting validates the form, then binding posts those tags and opens the login
 * screen on success.
 */
package com.zennerel.nurseexam.fm.activation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 卡号激活
 */
public class CardActivationActivity extends SmartActivity implements IInit {
	Activity mContext;

	EditText txtcard_no;
	EditText txt_password;
	EditText txt_name;
	LinearLayout lay_name;
	LinearLayout lay_major;
	LinearLayout lay_school;
	LinearLayout lay_class;

	ImageView img_major;
	ImageView img_school;
	ImageView img_class;
	TextView txt_major;
	TextView txt_school;
	TextView txt_class;

	Button btncancel;
	Button btnsubmit;
	/**
	 * Null until a card check succeeds; the pickers require it, and binding reads card_id and
	 * school_must from it.
	 */
	CheckCardInfo checkinfo;
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_card_activation);
		mContext = this;

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("卡号激活");

		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		this.setTitleBarAbove(true);

		// initView must run first, because initEvent attaches listeners to the views it finds.
		initView();
		initEvent();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reg, menu);
		return true;
	}

	@Override
	public void initView() {
		txtcard_no = (EditText) findViewById(R.id.txtcard_no);
		txt_password = (EditText) findViewById(R.id.txt_password);
		txt_name = (EditText) findViewById(R.id.txt_name);
		lay_name = (LinearLayout) findViewById(R.id.lay_name);
		lay_major = (LinearLayout) findViewById(R.id.lay_major);
		lay_school = (LinearLayout) findViewById(R.id.lay_school);
		lay_class = (LinearLayout) findViewById(R.id.lay_class);

		img_major = (ImageView) findViewById(R.id.img_major);
		img_school = (ImageView) findViewById(R.id.img_school);
		img_class = (ImageView) findViewById(R.id.img_class);
		txt_major = (TextView) findViewById(R.id.txt_major);
		txt_school = (TextView) findViewById(R.id.txt_school);
		txt_class = (TextView) findViewById(R.id.txt_class);

		btncancel = (Button) findViewById(R.id.btncancel);
		btnsubmit = (Button) findViewById(R.id.btnsubmit);

	}

	@Override
	public void initEvent() {

		txtcard_no.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves the field, and only for exactly 16
				// characters; with 15 a toast is shown, no request is sent, and checkinfo is
				// unchanged.
				if (hasFocus == false) {
					String cardno = ((EditText) v).getText().toString();
					if (cardno.length() == 16)
						checkCardNo(cardno);
					else
						showToast("卡号输入错误！");
				}
			}
		});
		// The major picker gets the card's major list as JSON and answers under request code 1.
		lay_major.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(txtcard_no.getText().toString())
						&& checkinfo != null) {
					Intent iii = new Intent();
					iii.setClass(mContext, MajorSelectActivity.class);
					iii.putExtra("majorinfolist",
							JSON.toJSONString(checkinfo.getMajor_list()));
					mContext.startActivityForResult(iii, 1);
				} else {
					showToast("请先填写卡号！");
				}
			}
		});
		// The listener sits on txt_school itself, not lay_school; loadpagae may replace it or
		// remove it.
		txt_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(txtcard_no.getText().toString())
						&& checkinfo != null) {
					Intent iii = new Intent();
					iii.setClass(mContext, School1Activity.class);
					mContext.startActivityForResult(iii, 2);
				} else {
					showToast("请先填写卡号！");
				}
			}
		});
		// A class can only be picked after a school, because the school's tag is passed as
		// school_id to the picker.
		txt_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(txtcard_no.getText().toString())
						&& checkinfo != null) {
					if (!TextUtils.isEmpty(txt_school.getText().toString())) {
						Intent iii = new Intent();
						iii.setClass(mContext, ClassActivity.class);
						iii.putExtra("school_id", txt_school.getTag()
								.toString());
						mContext.startActivityForResult(iii, 3);
					} else {
						showToast("请先选择学校！");
					}
				} else {
					showToast("请先填写卡号！");
				}
			}
		});

		btnsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// binding runs only when validateInput passes.
				if (validateInput()) {
					binding();
				}
			}

		});

		btncancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.finish();
			}

		});
	}

	@Override
	public void initData() {

	}

	/**
	 * The checks run in order and stop at the first failure, so at most one toast is shown.
	 */
	public boolean validateInput() {
		boolean flag = true;
		if (flag && TextUtils.isEmpty(txtcard_no.getText().toString())) {
			flag = false;
			showToast("请输入卡号");
		}
		if (flag && TextUtils.isEmpty(txt_password.getText().toString())) {
			flag = false;
			showToast("请输入卡号密码");
		}
		if (flag && TextUtils.isEmpty(txt_major.getText().toString())) {
			flag = false;
			showToast("请选择专业");
		}

		// School and class are required only while their rows are visible, that is, when the
		// card's school_must was "1".
		if (flag && TextUtils.isEmpty(txt_school.getText().toString()) && lay_school.getVisibility()==View.VISIBLE) {
			flag = false;
			showToast("请选择所在学校");
		}

		if (flag && TextUtils.isEmpty(txt_class.getText().toString()) && lay_class.getVisibility()==View.VISIBLE) {
			flag = false;
			showToast("请选择所在班级");		
		}

		return flag;
	}

	/**
	 * 校验卡号并加载卡信息
	 */
	public void checkCardNo(String cardno) {
		// The dialog is removed at the start of the callback on every path.
		showProgressDialog();
		Ion.with(this)
				.load(Tools.getServerUrl()
						+ "/phoneCardBinding/checkCardNo.do")
				.setBodyParameter("cardNo", cardno)
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {
						try {

							removeProgressDialog();
							// A null result is reported as a network failure; a request exception
							// surfaces this way.
							if (result.getResult() != null) {
								String status = "";
								try {
									status = result.getResult()
											.get("error_code").getAsString();
									// A code of "1" accepts the card and "0" shows the server's
									// message. Any other code shows the session-out text.
									if ("1".equals(status)) {
										CheckCardInfo obj = JSON.parseObject(
												result.getResult().get("data")
														.toString(),
												CheckCardInfo.class);
										// checkinfo must be assigned before loadpagae, which reads
										// it to rebuild the form.
										checkinfo = obj;
										loadpagae();
									} else if ("0".equals(status)) {
										showToast(result.getResult().get(
												"error_msg").getAsString());
									} else {
										showToast(R.string.sessionout);
									}
								} catch (Exception e1) {

									// A missing error_code, data or error_msg field throws here
									// and is reported as a bad reply.
									showToast("返回参数异常");
									e1.printStackTrace();
									return;
								}
							} else {
								showToast("网络连接失败");
							}
						} finally {
						}
					}
				});
	}

	public void binding() {

		// The account name is taken from the "login" preferences, under key "un".
		SharedPreferences sp = getSharedPreferences(
				"login", 0);
		String username = sp.getString("un", "");
		sp.getString("pw", "");

		showProgressDialog();
		// Ids come from view tags; loadpagae sets each one to "" or to a preset value, and the
		// pickers overwrite them.
		Ion.with(this)
				.load(Tools.getServerUrl()
						+ "/phoneCardBinding/binding.do")
				.setBodyParameter("card_id", checkinfo.getCard_id())
				.setBodyParameter("card_no", txtcard_no.getText().toString())
				.setBodyParameter("card_passpw", txt_password.getText().toString())
				.setBodyParameter("logname",username)
				.setBodyParameter("school_must",checkinfo.getSchool_must())
				.setBodyParameter("user_name",txt_name.getText().toString())
				.setBodyParameter("major_id",txt_major.getTag().toString())
				.setBodyParameter("join_school_id",txt_school.getTag().toString())
				.setBodyParameter("unit_id",txt_class.getTag().toString())
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {
						try {
							removeProgressDialog();

							if (result.getResult() != null) {
								try {
									String	status = result.getResult()
											.get("error_code").getAsString();
									// On success the server's message is shown, the login screen
									// is opened and this screen finishes.
									if ("1".equals(status)) {
										showToast(result.getResult().get("error_msg").getAsString());
										Intent iii = new Intent();
										iii.setClass(mContext, LoginActivity.class);
										mContext.startActivity(iii);
										mContext.finish();
									} else if ("0".equals(status)) {
										showToast(result.getResult().get("error_msg").getAsString());
									} else {
										showToast(R.string.sessionout);
									}
								} catch (Exception e1){
									showToast("返回参数异常");
								}
							} else {
								showToast("网络连接失败");
							}
						} finally {
						}
					}
				});
		
	}

	/**
	 * Clears every input and tag, so nothing chosen for a previous card carries over to a new one.
	 * The empty-string tags also let binding call toString on them.
	 */
	private void loadpagae() {

		// INVISIBLE hides the rows but keeps their space in the layout.
		lay_school.setVisibility(View.INVISIBLE);
		lay_class.setVisibility(View.INVISIBLE);
		
		img_school.setVisibility(View.INVISIBLE);
		img_class.setVisibility(View.INVISIBLE);
		
		txt_password.setText("");
		txt_name.setText("");
		txt_major.setText("");
		txt_major.setTag("");
		txt_school.setText("");
		txt_school.setTag("");
		txt_class.setText("");
		txt_class.setTag("");
		if (checkinfo != null) {
			txt_name.setText(checkinfo.getUser_name());
			// Only school_must equal to "1" makes school and class part of the form.
			if(checkinfo.getSchool_must().equals("1")){
				lay_school.setVisibility(View.VISIBLE);
				lay_class.setVisibility(View.VISIBLE);
				//当所在学校未设定时，需要选择学校
				if(TextUtils.isEmpty(checkinfo.getSchool_id())){
					img_school.setVisibility(View.VISIBLE);
					img_class.setVisibility(View.VISIBLE);
					txt_school.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(txtcard_no.getText().toString())
									&& checkinfo != null) {
								Intent iii = new Intent();
								iii.setClass(mContext, School1Activity.class);
								mContext.startActivityForResult(iii, 2);
							} else {
								showToast("请先填写卡号！");
							}
						}
					});
					txt_class.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(txtcard_no.getText().toString())
									&& checkinfo != null) {
							
								if (!TextUtils.isEmpty(txt_school.getText().toString())) {
									Intent iii = new Intent();
									iii.setClass(mContext, ClassActivity.class);
									iii.putExtra("school_id", txt_school.getTag()
											.toString());
									mContext.startActivityForResult(iii, 3);
								} else {
									showToast("请先选择学校！");
								}
							} else {
								showToast("请先填写卡号！");
							}
						}
					});
				}else{
					// A preset school and class are filled in, and their listeners are removed, so
					// they cannot be changed.
					txt_school.setTag(checkinfo.getSchool_id());
					txt_school.setText(checkinfo.getSchool_name());
					txt_class.setTag(checkinfo.getClass_id());
					txt_class.setText(checkinfo.getClass_name());
					txt_school.setOnClickListener(null);
					txt_class.setOnClickListener(null);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当回调RESULT_OK值为-1时
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String param_id = data.getStringExtra("param_id");
				String param_name = data.getStringExtra("param_name");
				// Both id and name must be non-empty; for example, param_id "12" with param_name
				// "A" sets the major's tag to "12" and its text to "A".
				if (!TextUtils.isEmpty(param_id)
						&& !TextUtils.isEmpty(param_name)) {
					txt_major.setTag(param_id);
					txt_major.setText(param_name);
				}
			} else if (requestCode == 2) {
				String param_id = data.getStringExtra("param_id");
				String param_name = data.getStringExtra("param_name");
				if (!TextUtils.isEmpty(param_id)
						&& !TextUtils.isEmpty(param_name)) {
					// A new school leaves any earlier class selection and its tag unchanged.
					txt_school.setTag(param_id);
					txt_school.setText(param_name);
				}
			} else if (requestCode == 3) {
				String param_id = data.getStringExtra("param_id");
				String param_name = data.getStringExtra("param_name");
				if (!TextUtils.isEmpty(param_id)
						&& !TextUtils.isEmpty(param_name)) {
					txt_class.setTag(param_id);
					txt_class.setText(param_name);
				}
			}
		}
	}
}
