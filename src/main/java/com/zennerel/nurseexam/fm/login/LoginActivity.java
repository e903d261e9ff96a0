/*
 * Signs a user in. The login button posts the typed name and password to the server through Ion,
 * and the status in the JSON reply picks the next step. Success loads the account's resource lists
 * into the AppUser singleton and records the session, while other codes show an error, open
 * account binding or show a notice dialog. The "login" SharedPreferences file is shared state:
 * go() writes the remembered credentials, uid, islogin flag and a traffic figure, and onResume
 * reads the credentials back into the fields. When the server asks for more profile data, the
 * reply waits in saveobj until PerfectInformationActivity returns with request code 1.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.http.JsonHttpResponseHandler;
import com.smart.view.titlebar.SmartTitleBar;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SmartActivity implements IInit {

	private Context mContext;
	/**
	 * Filled only by authorize() from a Gson-parsed reply.
	 */
	private Entity loginEntiy;
	private EditText un, pw;
	private Button btnLogin;
	private CheckBox cBoxAutoLog;
	private TextView findBackBtn, viewforgetreg;
	private ImageView btnweixin, btnweibo;
	private Button btnTestQR;

	private ProgressDialog mProgressDialog;

	/**
	 * Holds the successful login reply while PerfectInformationActivity runs, so onActivityResult
	 * can finish the login with it.
	 */
	private JSONObject saveobj;
	/**
	 * Set in initData to the shared AsyncHttpUtil instance; only login() uses it.
	 */
	private AsyncHttpUtil mAbHttpUtil = null;

	private String LoginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_login_new);
		mContext = this;

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("用户登录");
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The title bar is configured but then hidden, so the layout supplies its own header.
		mAbTitleBar.setVisibility(View.GONE);

		LoginType = this.getIntent().getStringExtra("LoginType");

		setTitleBarAbove(true);

		// initView must run before initEvent, because the listeners are attached to the views it
		// looks up.
		initView();
		initEvent();
		initData();
	}

	/**
	 * Only RESULT_OK is handled; request code 1 with a pending saveobj completes a deferred login.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && saveobj != null) {
				parseResources(saveobj);// 设置用户
				try {
					// go() stores the session and finishes the activity, using the uid from the
					// saved reply.
					go(cBoxAutoLog.isChecked(), saveobj.getString("userUID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			} else {
				// Any other OK result is treated as a scan result and its "qrcode" extra is
				// forwarded to showQR.
				System.out.println("onActivityResult:"
						+ data.getStringExtra("qrcode"));
				showQR(data.getStringExtra("qrcode"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void initView() {

		cBoxAutoLog = (CheckBox) findViewById(R.id.cBoxAutoLog);

		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnweixin = (ImageView) findViewById(R.id.btnweixin);
		btnweibo = (ImageView) findViewById(R.id.btnweibo);

		findBackBtn = (TextView) findViewById(R.id.txtViewForgetPW);
		viewforgetreg = (TextView) findViewById(R.id.txtViewForgetReg);

		un = (EditText) findViewById(R.id.un);

		pw = (EditText) findViewById(R.id.pw);

	}

	@Override
	public void initEvent() {

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String un1 = String.valueOf(un.getEditableText());
				String pw1 = String.valueOf(pw.getEditableText());
				login1(un1, pw1);
			}
		});

		btnweixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appId = "YOUR_WECHAT_APP_ID";

				IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId, false);
				// The official-account profile request is sent only when the WeChat app is
				// installed; otherwise a toast reports that it is missing.
				if (api.isWXAppInstalled()) {

					JumpToBizProfile.Req req = new JumpToBizProfile.Req();
					req.toUserName = "YOUR_WECHAT_BIZ_ID"; // 公众号原始ID
					req.extMsg = "";
					req.profileType = 0;
					api.sendReq(req);
				} else
					Toast.makeText(mContext, "微信未安装", Toast.LENGTH_SHORT).show();
			}
		});
		btnweibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.instance.startBrower(
						mContext,
						"http://www.weibo.com/p/0000000000000000?from=qrcode&frwbqr=53");
			}
		});

		viewforgetreg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(i);

			}
		});

		findBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(LoginActivity.this,
						FindBackActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Opens QuestionActivity with the scanned code, and tags the launch with a "class" extra of
	 * "MainActivity".
	 */
	public void showQR(String qrcode) {

		Intent i = new Intent();
		i.setClass(this, QuestionActivity.class);
		i.putExtra("qrcode", qrcode);
		i.putExtra("class", "MainActivity");
		startActivity(i);
	}

	@Override
	public void initData() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();

		// Tapping outside cannot dismiss the dialog, so it stays up until removeProgressDialog is
		// called.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Persists the session to the "login" preferences, records total app traffic, then returns
	 * RESULT_OK to the caller and closes.
	 */
	private void go(boolean remember, String uid) {
		String un = "";
		String pw = "";
		// When remember is false, empty strings overwrite any saved name and password, so onResume
		// later shows blank fields.
		if (remember) {// 记住用户名密码
			un = String.valueOf(this.un.getEditableText());
			pw = String.valueOf(this.pw.getEditableText());
		}
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 用putString的方法保存数据
		editor.putString("un", un);
		editor.putString("pw", pw);
		editor.putString("uid", uid);
		editor.putString("islogin", "1");
		editor.commit();
		float traffic = 0;
		try {
			PackageManager pm = getPackageManager();
			// The app's own uid is looked up by package name; if the lookup fails, traffic stays
			// 0.
			ApplicationInfo appInfo = pm.getApplicationInfo(
					"com.zennerel.nurseexam", PackageManager.GET_ACTIVITIES);
			long fs = TrafficStats.getUidTxBytes(appInfo.uid);
			long js = TrafficStats.getUidRxBytes(appInfo.uid);
			// Bytes are converted to MiB. For example, 3145728 bytes sent plus 1048576 received
			// gives 4194304 / 1048576 = 4.0.
			traffic = (fs + js) / (1024f * 1024f);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.putFloat("traffic", traffic);
		editor.commit();

		Intent it = new Intent();
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Rebuilds the AppUser singleton's resource lists from the "resources" object of a login
	 * reply.
	 */
	private void parseResources(JSONObject response) {
		try {
			AppUser a = AppUser.getInstance();
			a.setUserUID(response.getString("userUID"));
			// A fresh Resources object replaces any lists left from an earlier login.
			a.setR(new AppUser.Resources());

			JSONObject jResources = response.getJSONObject("resources");

			// The index list is always two empty strings; it is not read from the reply.
			String[] s = { "", "" };
			a.getR().setIndex(s);

			// my plan
			JSONArray jMyPlan = jResources.getJSONArray("myPlan");
			// An empty array leaves that list as the new Resources object has it.
			if (jMyPlan != null && jMyPlan.length() > 0) {
				String[] strMyPlan = new String[jMyPlan.length()];
				for (int i = 0; i < jMyPlan.length(); i++) {
					strMyPlan[i] = jMyPlan.getString(i);
				}
				a.getR().setMyPlan(strMyPlan);
			}
			// my false exam
			JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");
			if (jMyFalseExam != null && jMyFalseExam.length() > 0) {
				String[] strMyFalseExam = new String[jMyFalseExam.length()];
				for (int i = 0; i < jMyFalseExam.length(); i++) {
					strMyFalseExam[i] = jMyFalseExam.getString(i);
				}
				a.getR().setMyFalseExam(strMyFalseExam);
			}
			// message
			JSONArray jMessage = jResources.getJSONArray("message");
			if (jMessage != null && jMessage.length() > 0) {
				String[] strMessage = new String[jMessage.length()];
				for (int i = 0; i < jMessage.length(); i++) {
					strMessage[i] = jMessage.getString(i);
				}
				a.getR().setMessage(strMessage);
			}
			// test online
			JSONArray jTestOnline = jResources.getJSONArray("testOnline");
			if (jTestOnline != null && jTestOnline.length() > 0) {
				String[] strTestOnline = new String[jTestOnline.length()];
				for (int i = 0; i < jTestOnline.length(); i++) {
					strTestOnline[i] = jTestOnline.getString(i);
				}
				a.getR().setTestOnline(strTestOnline);
			}
			// weak knowledge
			JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
			if (jWeakKnolodge != null && jWeakKnolodge.length() > 0) {
				String[] strWeakKnolodge = new String[jWeakKnolodge.length()];
				for (int i = 0; i < jWeakKnolodge.length(); i++) {
					strWeakKnolodge[i] = jWeakKnolodge.getString(i);
				}
				a.getR().setWeakKnolodge(strWeakKnolodge);
			}
			// score rank
			JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
			if (jScoresRank != null && jScoresRank.length() > 0) {
				String[] strScoresRank = new String[jScoresRank.length()];
				for (int i = 0; i < jScoresRank.length(); i++) {
					strScoresRank[i] = jScoresRank.getString(i);
				}
				a.getR().setScoresRank(strScoresRank);
			}
			// video
			JSONArray jVideo = jResources.getJSONArray("video");
			if (jVideo != null && jVideo.length() > 0) {
				String[] strVideo = new String[jVideo.length()];
				for (int i = 0; i < jVideo.length(); i++) {
					strVideo[i] = jVideo.getString(i);
				}
				a.getR().setVideo(strVideo);
			}
			// user info
			JSONArray jUserInfo = jResources.getJSONArray("userInfo");
			if (jUserInfo != null && jUserInfo.length() > 0) {
				String[] strUserInfo = new String[jUserInfo.length()];
				for (int i = 0; i < jUserInfo.length(); i++) {
					strUserInfo[i] = jUserInfo.getString(i);
				}
				a.getR().setUserInfo(strUserInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * json方式授权
	 * 
	 * @param json
	 * @return 授权成功与否
	 */
	private boolean authorize(String json) {
		// flag stays false on a parse error, a non-Entity result or any status other than "1"; on
		// "1", loginEntiy keeps the parsed reply.
		boolean flag = false;
		try {
			Gson gson = new Gson();
			Object o = gson.fromJson(json, Entity.class);
			if (o instanceof Entity) {
				loginEntiy = (Entity) o;
				if ("1".equals(loginEntiy.status)) {
					flag = true;
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Posts the credentials as form fields with isphone "1" and empty code and fromurl, then
	 * branches on the reply's status in the callback.
	 */
	public void login1(String un, String pw) {
		showProgressDialog();
		Ion.with(LoginActivity.this)
				.load(Tools.getServerUrl() + "/bus_syrj_security_check")
				.setBodyParameter("loginname", un)
				.setBodyParameter("password", pw).setBodyParameter("isphone", "1")
				.setBodyParameter("code", "").setBodyParameter("fromurl", "")
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(final Exception e, Response<JsonObject> result) {
						// The dialog is removed first, so it closes on both the success and the
						// network-failure paths.
						removeProgressDialog();
						if (result != null) {
							try {
								// The cookie comes from the sent request's own headers; the last
								// "Cookie" header wins, and it stays empty if there is none.
								String cookie = "";
								Header[] hders = result.getRequest().getHeaders()
										.toHeaderArray();
								for (int i = 0; i < hders.length; i++) {
									Header h = hders[i];
									if (h.getName().equals("Cookie")) {
										cookie = h.getValue();
									}
								}

								// A reply without "status" throws here, which lands in the catch
								// below and shows the parameter-error toast.
								String status = result.getResult().get("status")
										.getAsString();
								if ("1".equals(status)) {

									JSONObject obj = new JSONObject(result.getResult()
											.toString());
									String pagecode = result.getResult()
											.get("pagecode").getAsString();
									// pagecode "1" means the profile must be completed before the
									// login counts.
									if ((!TextUtils.isEmpty(pagecode))
											&& pagecode.equals("1")) {
										saveobj = obj;
										// status becomes "0", so islogin is stored as "0" until
										// onActivityResult's go() writes "1".
										status="0";
										Intent i = new Intent();
										i.setClass(LoginActivity.this,
												PerfectInformationActivity.class);
										startActivityForResult(i, 1);
									} else {
										// go() finishes the activity, but this callback keeps
										// running, and the block below writes islogin "1" again.
										parseResources(obj);// 设置用户
										go(cBoxAutoLog.isChecked(), result
												.getResult().get("userUID")
												.getAsString());
									}

								} else if ("90".equals(status)) {
									showToast("用户名或密码错误");
								} else if ("91".equals(status)) {
									// Code "91" hands the typed name as cardNum, the raw reply and
									// the cookie to the binding screen.
									Intent i = new Intent(LoginActivity.this, BindAccountActivity.class);
									i.putExtra("cardNum", un);
									i.putExtra("result", result.getResult().toString());
									i.putExtra("ck", cookie);
									startActivity(i);
								} else if ("93".equals(status)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											LoginActivity.this);
									builder.setMessage("您的信息没有维护正确，请去网站进行维护！网站地址:http://www.exam-site.example。电话:010-55501234");
									builder.setTitle("提示");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(

												DialogInterface dialog, int which) {
													dialog.dismiss();
												}

											});
									builder.create().show();
								} else
									showToast("登录失败！");
								

								// islogin is set to the raw status for every reply. For example, a
								// wrong password stores "90".
								SharedPreferences sharedPreferences = LoginActivity.this
										.getSharedPreferences("login",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// 用putString的方法保存数据
								editor.putString("islogin", status);
								editor.commit();
							} catch (Exception e1) {
								showToast("返回参数异常");
								e1.printStackTrace();
							}
						} else {
							// A null result means the request failed, and e carries the cause.
							showToast("网络连接失败");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * GET variant of the login, with the credentials in the query string. Only status "1" acts,
	 * and any other status is ignored without a message.
	 */
	private void login(String un, String pw) {

		String url = Tools.getPropertiesURL(this)
				+ "webService/login.action?loginName=" + un + "&passwd="
				+ pw;

		mAbHttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("1".equals(status)) {
						go(cBoxAutoLog.isChecked(), response.getString("userUID"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Shows the transport error's message as a toast.
				showToast(throwable.getMessage());
			}

			// The progress dialog is shown on start and removed on finish, whatever the outcome.
			@Override
			public void onStart() {
				// 开始执行前
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				// 执行结束后
				removeProgressDialog();
			}
		});

	}

	private void checkUpdata() {
	}

	/**
	 * Gson fills these fields by name from the reply's status, msg and userUID keys.
	 */
	private class Entity {
		String status;
		String msg;
		String userUID;
	}

	@Override
	protected void onResume() {

		// Pre-fills the fields from the saved credentials; both default to "" when nothing was
		// saved.
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String un = sharedPreferences.getString("un", "");
		String pw = sharedPreferences.getString("pw", "");
		this.un.setText(un);
		this.pw.setText(pw);

		super.onResume();
	}
}
