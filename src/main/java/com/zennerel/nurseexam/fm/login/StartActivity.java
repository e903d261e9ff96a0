/*
 * Serves as the launch screen, trying to log in with saved credentials before opening the home
 * screen. checkLogin reads "un"/"pw" from the "login" preferences. With no saved user it opens
 * HomeActivity at once; otherwise login1 posts the credentials to the security-check URL. On
 * status "1" the reply is copied into the AppUser singleton by parseResources and "islogin" is set
 * to "1"; on another status, or when no reply arrives, "islogin" becomes "2". After those branches
 * the callback calls loadmian, so the home screen opens whether or not login succeeded.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends SmartActivity implements IInit {
	/**
	 * Set in onCreate so loadmian can finish the activity.
	 */
	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		activity=this;
		initView();
		initEvent();
		initData();
		
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initData() {
		checkLogin();
		
	}

	private void loadmian() {

		Intent i = new Intent();
		i.setClass(this, HomeActivity.class);
		startActivity(i);
		// Finishing removes the launch screen from the back stack, so Back from the home screen
		// does not return here.
		activity.finish();

	}
	/** 通过sp存储的用户名密码自动登陆 **/
	private void checkLogin() {
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Both default to empty strings: with no saved user the app goes straight to home, while a
		// saved user without a password still reaches login1 with an empty password.
		String username = sharedPreferences.getString("un", "");
		String password = sharedPreferences.getString("pw", "");
		if (!TextUtils.isEmpty(username)) {
			login1(username,password);
		} else {
			loadmian();

		}
	}
		public void login1(String un1, String pw1) {
			showProgressDialog();
			// Sends isphone as "1" with empty code and fromurl; the callback checks both the
			// Response and its JSON body for null before reading status.
			Ion.with(this)
					.load(Tools.getServerUrl() + "/bus_syrj_security_check")
					.setBodyParameter("loginname", un1)
					.setBodyParameter("password", pw1)
					.setBodyParameter("isphone", "1")
					.setBodyParameter("code","")
					.setBodyParameter("fromurl","")
					.asJsonObject()
					.withResponse()
					.setCallback(new FutureCallback<Response<JsonObject>>() {

						@Override
						public void onCompleted(Exception e,
								Response<JsonObject> result) {
							removeProgressDialog();
							if (null != result&&null!=result.getResult()) {
								try {
									String status=result.getResult().get("status").getAsString();
									if ("1".equals(status)) {
										// The Gson object is reparsed through its string form into
										// an org.json JSONObject because parseResources reads
										// org.json types.
										JSONObject obj =new JSONObject(result.getResult().toString());
										parseResources(obj);
										
										SharedPreferences sharedPreferences;
										sharedPreferences = getSharedPreferences("login",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("islogin","1");
										editor.commit();
										
									}else{
										
										SharedPreferences sharedPreferences;
										sharedPreferences = getSharedPreferences("login",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("islogin","2");
										editor.commit();
									}
								} catch (JSONException e1) {
									showToast("返回参数异常");
									e1.printStackTrace();
									
								}
							} else {
								
								SharedPreferences sharedPreferences;
								sharedPreferences = getSharedPreferences("login",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("islogin","2");
								editor.commit();
								
							}
							// Runs after each handled branch; HomeActivity can tell the login
							// outcome from the "islogin" value written above.
							loadmian();
						}
					});
		}
		private void parseResources(JSONObject response){
			try {
				// Replaces the singleton's Resources with a new object, so arrays from any earlier
				// login are dropped before the new ones are copied in.
				AppUser appUser=AppUser.getInstance();
				appUser.setUserUID(response.getString("userUID"));
				appUser.setR(new AppUser.Resources());
				JSONObject jResources = response.getJSONObject("resources");
				String[] s={"",""};
				// Index is preset to two empty strings, while the other fields are filled from
				// arrays in the reply.
				appUser.getR().setIndex(s);//预留首页资源位置
				
				JSONArray jMyPlan = jResources.getJSONArray("myPlan");
				// getJSONArray throws instead of returning null when a key is missing, so one
				// absent array jumps to the catch and skips every array after it; an empty array
				// just leaves that field unset.
				if(jMyPlan!=null&&jMyPlan.length()>0){
					String[] strMyPlan=new String[jMyPlan.length()];
					for (int i = 0; i < jMyPlan.length(); i++) {
						strMyPlan[i]=jMyPlan.getString(i);
					}
					appUser.getR().setMyPlan(strMyPlan);
					
				}
				JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");
				if(jMyFalseExam!=null&&jMyFalseExam.length()>0){
					String[] strMyFalseExam=new String[jMyFalseExam.length()];
					for (int i = 0; i < jMyFalseExam.length(); i++) {
						strMyFalseExam[i]=jMyFalseExam.getString(i);
					}
					appUser.getR().setMyFalseExam(strMyFalseExam);
					
				}
				
				JSONArray jMessage = jResources.getJSONArray("message");
				if(jMessage!=null&&jMessage.length()>0){
					String[] strMessage=new String[jMessage.length()];
					for (int i = 0; i < jMessage.length(); i++) {
						strMessage[i]=jMessage.getString(i);
					}
					appUser.getR().setMessage(strMessage);
					
				}
				
				JSONArray jTestOnline = jResources.getJSONArray("testOnline");
				if(jTestOnline!=null&&jTestOnline.length()>0){
					String[] strTestOnline=new String[jTestOnline.length()];
					for (int i = 0; i < jTestOnline.length(); i++) {
						strTestOnline[i]=jTestOnline.getString(i);
					}
					appUser.getR().setTestOnline(strTestOnline);
					
				}
				
				JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
				if(jWeakKnolodge!=null&&jWeakKnolodge.length()>0){
					String[] strWeakKnolodge=new String[jWeakKnolodge.length()];
					for (int i = 0; i < jWeakKnolodge.length(); i++) {
						strWeakKnolodge[i]=jWeakKnolodge.getString(i);
					}
					appUser.getR().setWeakKnolodge(strWeakKnolodge);
					
				}
				
				JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
				if(jScoresRank!=null&&jScoresRank.length()>0){
					String[] strScoresRank=new String[jScoresRank.length()];
					for (int i = 0; i < jScoresRank.length(); i++) {
						strScoresRank[i]=jScoresRank.getString(i);
					}
					appUser.getR().setScoresRank(strScoresRank);
					
				}
				
				JSONArray jVideo = jResources.getJSONArray("video");
				if(jVideo!=null&&jVideo.length()>0){
					String[] strVideo=new String[jVideo.length()];
					for (int i = 0; i < jVideo.length(); i++) {
						strVideo[i]=jVideo.getString(i);
					}
					appUser.getR().setVideo(strVideo);
					
				}
				
				JSONArray jUserInfo = jResources.getJSONArray("userInfo");
				if(jUserInfo!=null&&jUserInfo.length()>0){
					String[] strUserInfo=new String[jUserInfo.length()];
					for (int i = 0; i < jUserInfo.length(); i++) {
						strUserInfo[i]=jUserInfo.getString(i);
					}
					appUser.getR().setUserInfo(strUserInfo);
					
				}
				
			} catch (Exception e) {
				// Errors are only logged; AppUser keeps whatever was set before the failing key.
				e.printStackTrace();
			}
			
		}

}
