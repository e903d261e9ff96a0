/*
 * Hosts the three-tab home screen and runs the startup checks. onCreate builds the tab host.
 * sendDeviceID then reads or creates a per-user random ID in a file on external storage and posts
 * it to the server. Only when the server's status is not "0" does send() compare the server
 * version with the installed one, and a mismatch leads through VersionUpdate, a permission
 * request, downAppFile and a signature check to the installer. QR scan results arrive in
 * onActivityResult, are parsed by showQR and routed by UIHandler. The field handler carries -1
 * (start download) and -2 (download done) back to the main thread.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.login.StartFragment;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import zemin.notification.NotificationDelegater;
import zemin.notification.NotificationGlobal;

public class HomeActivity extends SmartActivity implements IInit {
    private NotificationDelegater mDelegater;
    private NotificationGlobal mGlobal;
  private Activity activity;
  private LayoutInflater mLayoutInflater;
	private FragmentTabHost mTabHost;
	private Button btnLogin;
	private ProgressDialog progressDialog;
	private Handler handler ;
	
	private String versionName;
	/**
	 * 1 when the "islogin" preference in the "login" store is "1", else 0; refreshed by checkLogin
	 * at start and by checkLogin1 on every tab tap.
	 */
	int islogin = 0;
	/**
	 * File in the external storage root that holds one "userId:uuid" line per user; saveToSDCard
	 * appends to it and readSDCard parses it.
	 */
	private String keyFileName = ".ksw.txt";

	/**
	 * The three arrays are parallel by index: tab i uses fragmentArray[i], mImageViewArray[i] and
	 * mTextviewArray[i]. loadtab loops over fragmentArray.length, so the other two must be at
	 * least as long.
	 */
	private Class[] fragmentArray = { StartFragment.class, IndexCFNew.class,
			MyFragment.class };
	
	private int[] mImageViewArray = { R.drawable.rj_tab_home_selector,
	R.drawable.rj_tab_study_selector, 
                                                                                R.drawable.rj_tab_my_selector};
	
	private String[] mTextviewArray = { "首页", "进入学习", "我的" };
	private IndexCFNew indexCF = null;
	private StartFragment StartCF = null;
	private AsyncHttpUtil mAbHttpUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		activity =this;
		
		// Created on the main thread so that messages sent from the download thread open dialogs
		// and start work on the UI thread: -2 offers installation and -1 starts downloading
		// appdownloadUrl.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(-2==msg.what){
					haveDownLoad();
				}else if(-1==msg.what){
					downAppFile(appdownloadUrl);
				}
			}
		};
		// Order matters: initData reaches loadtab, which needs mTabHost and mLayoutInflater, and
		// sendDeviceID, which shows progressDialog; initView creates all of these first.
		initView();
		initEvent();
		initData();
		
		// Two yyyyMMdd strings parsed as ints sort in the same order as the days they name,
		// because year, month and day sit in fixed positions; the full-screen notice is shown only
		// while today is before the fixed cutoff.
		Date d1 = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		int d1Number = Integer.parseInt(f.format(d1).toString());
		int d2Number = Integer.parseInt("20180222");
		if(d1Number<d2Number){
			final Dialog dialog = new Dialog(activity,R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.view_start_mag);
			TextView iv = (TextView) dialog.findViewById(R.id.ivNavigater_clickable);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

        NotificationDelegater.debug(false);
        mDelegater = NotificationDelegater.getInstance();
        mGlobal = mDelegater.global();
        mGlobal.setViewEnabled(true);
        mGlobal.setBoardEnabled(false);
	}

	@Override
	public void initView() {	
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnLogin =  (Button)findViewById(R.id.btnLogin);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; realtabcontent is the container the tab fragments
		// are placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		indexCF = new IndexCFNew();
		StartCF = new StartFragment();
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {		
	}

	@Override
	public void initData() {	
		//发送硬件信息
		sendDeviceID();
		checkLogin();
	}

	/**
	 * Builds one tab indicator from the icon selector and label at the same index, so index must
	 * be valid in both arrays.
	 */
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.rj_tab_item_view, null);
		BGABadgeImageView imageView = (BGABadgeImageView) view
				.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
	
	/**
	 * Called once from checkLogin; each call adds another full set of tabs. The click listener set
	 * on each tab view routes every tap through the login check instead of switching tabs
	 * directly.
	 */
	private void loadtab(){
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// Copy of the loop index, because the anonymous listener can only capture an
			// effectively final variable.
			final int finalI = i;
			mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-read the flag so a login finished in another screen takes effect, also one
					// that did not remember the user name.
					checkLogin1();
					// The first tab always opens. For example, with islogin 0 a tap on tab 2
					// starts LoginActivity and the current tab stays as it was.
					if (islogin == 1 || finalI ==0) {
						mTabHost.setCurrentTab(finalI);
						mTabHost.getTabWidget().requestFocus(2);
					}else{
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
	}
	/**
	 * islogin is set only when a user name is stored; with an empty "un" it keeps its current
	 * value, which is 0 on the first call. Both branches build the tabs.
	 */
	private void checkLogin() {
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				MODE_PRIVATE);
		String username = sharedPreferences.getString("un", "");
		String password = sharedPreferences.getString("pw", "");
		String login = sharedPreferences.getString("islogin", "");
		if (!TextUtils.isEmpty(username)) {
			islogin = login.equals("1")?1:0;
			loadtab();
		} else {
			loadtab();
		}
	}
	
	private void checkLogin1() {
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				MODE_PRIVATE);
		String username = sharedPreferences.getString("un", "");
		String password = sharedPreferences.getString("pw", "");
		String login = sharedPreferences.getString("islogin", "");
		islogin = login.equals("1")?1:0;
	}
	
	//扫描二维码返回数据
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request codes 1 and any code other than 5 both pass the "qrcode" extra to showQR. Code 5
      // marks the study tab to be selected, and any non-OK result marks the home tab; onResume
      // applies the mark.
      if (resultCode == RESULT_OK) {
        if (requestCode == 1) {
          System.out.println("onActivityResult:" + data.getStringExtra("qrcode"));
          showQR(data.getStringExtra("qrcode"), activity);
        } else if(requestCode == 5){
			  tabindex = 1;
		}else {
          System.out.println("onActivityResult:" + data.getStringExtra("qrcode"));
          showQR(data.getStringExtra("qrcode"), activity);
        }
      }else{
        tabindex = 0;
      }
    }
  //根据二维码返回的参数处理内容
  public void showQR(String qrcode, Activity activity1) {
      // Splits on '?' or '='. For example, "x?id=A_123" gives ["x","id","A_123"]; the third part
      // split on '_' gives key "A" and value "123", which becomes message 0. Any other shape, or a
      // key other than A or B in any case, sends message 2 with the whole code.
      String[] idcode = qrcode.split("\\?|\\=");
      if (idcode.length == 3) {
          String[] values=idcode[2].split("\\_");
          if(values.length==2){
              String key=values[0];
              String value=values[1];
              if(key.toUpperCase().equals("A")){
                  // Posted rather than handled inline, so the screen is started from the main
                  // looper after onActivityResult returns.
                  Message msg = UIHandler.obtainMessage(0);
                  msg.obj=value;
                  msg.sendToTarget();
                  return;
              }else if(key.toUpperCase().equals("B")){
                  Message msg = UIHandler.obtainMessage(1);
                  msg.obj=value;
                  msg.sendToTarget();
                  return;
              }
          }
      }
      Message msg = UIHandler.obtainMessage(2);
      msg.obj=qrcode;
      msg.sendToTarget();
  }

  //扫描二维码返回处理
  private Handler UIHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          if (msg.what == 0) {
              String value=(String)msg.obj;
              String url = String.format("/phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=%s",
                      value);
              Intent intent = new Intent();
              intent.setClass(activity, UserShowWebPageActivity.class);
              intent.putExtra("weburl", url);
              intent.putExtra("title", "");
              startActivity(intent);
          } else if (msg.what == 1) {
              String value=(String)msg.obj;
              String url = String.format("/upload/html/history/%s.html",
                      value);
              String title = String.format("%s年护士执业考试", value);
              Intent intent = new Intent();
              intent.setClass(activity, UserShowWebPageActivity.class);
              intent.putExtra("weburl", url);
              intent.putExtra("title", title);
              startActivity(intent);
          } else {
              String qrcode=(String)msg.obj;
              Intent i = new Intent();
              i.setClass(activity, QuestionActivity.class);
              i.putExtra("qrcode",qrcode);
              i.putExtra("class","MainActivity");
              startActivity(i);
          }
      }
  };
	/**
	 * Applies a tab chosen in onActivityResult once, then resets the mark to -1 so that later
	 * resumes leave the current tab alone.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		if(tabindex >-1){
			mTabHost.setCurrentTab(tabindex);
			tabindex = -1;
		}
		
	}
	/**
	 * -1 means no tab switch is pending.
	 */
	int tabindex = -1;
	public void setTab(int tabindex){
		// Indexes at or above the tab count are ignored.
		if(mTabHost.getTabWidget().getTabCount()>tabindex){
			mTabHost.setCurrentTab(tabindex);
		}
	}
	
	/**
	 * 退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		System.out.println("监听返回键");		
		// Reacts only to the first press, not to key repeats. Returning false after showing the
		// dialog skips the default back handling, so the screen stays open until the user
		// confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
		        // Totals the app's sent and received bytes in MiB minus the stored "traffic"
		        // preference. For example, 3 MiB sent plus 1 MiB received with 1.5 stored gives
		        // "2.50". If the package is not found, the exception is printed and the exit
		        // dialog is still shown.
		        ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo("com.zennerel.nurseexam", PackageManager.GET_ACTIVITIES);
		        long fs = TrafficStats.getUidTxBytes(appInfo.uid);
				long js = TrafficStats.getUidRxBytes(appInfo.uid);
				float ret = ((fs + js) / (1024f * 1024));
		        
				float mTraffic = getSharedPreferences("login",MODE_PRIVATE).getFloat("traffic", 0);
				ret = ret - mTraffic;
				String res = String.format("%.2f", ret);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The activity is finished at once; logout's callback calls finish
							// again when the request completes.
							logout();
							activity.finish();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Sends a request to the logout endpoint and finishes the activity in the callback, whether or
	 * not the request failed.
	 */
	public void logout() {		
	    Ion.with(this)
	    .load(Tools.getServerUrl() + "/logout.do")
	    .asString()
	    .setCallback(new FutureCallback<String>() {
	        @Override
	        public void onCompleted(Exception e, String result) {	
	        	finish();
	        }
	    });
	}
	/**
	 * Runs only while external storage is mounted. Without it, no ID check is made and send() is
	 * never reached, so the version check is skipped as well.
	 */
	private void sendDeviceID() {
		// 以按用户保存在SD卡上的随机ID作为设备标识
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			String userId = Tools.getUserId(this);
			String uuid = UUID.randomUUID().toString();
	
			try{		
				File file = new File(Environment.getExternalStorageDirectory()+"/"+ keyFileName);
				// Reuses the stored ID for this user so the identifier stays stable across
				// launches. A new random ID is written only on first use or for a user not yet in
				// the file. If reading or writing throws, the freshly generated ID is sent anyway.
				if(!file.exists()) {
					file.createNewFile();	
					saveToSDCard(keyFileName, userId+":"+uuid);		
				} else {			
					Map<String, String> keyMap = readSDCard(keyFileName);
					if(!keyMap.containsKey(userId)) {
						saveToSDCard(keyFileName, userId+":"+uuid);
					} else {
						uuid = keyMap.get(userId);
					}
				}
			}
			catch(Exception e){
				System.out.println(e.toString());
			    e.printStackTrace();
		    }		
			
		    // The progress dialog stays up until the server answers, and is dismissed first in the
		    // callback.
		    progressDialog.show();
		    Ion.with(this)
		    .load(Tools.getServerUrl() + "/phone_mac_check/check.do")
		    .setBodyParameter("phone_mac", uuid)
		    .asJsonObject()
		    .setCallback(new FutureCallback<JsonObject>() {		        
		        @Override
		        public void onCompleted(Exception e, JsonObject result) {
		        	progressDialog.dismiss();
		        	// A null result means the request failed. Status "0" shows a dialog that
		        	// cannot be cancelled and whose button closes the screen; any other status
		        	// goes on to the version check.
		        	if(result != null){
		        		if(result.get("status").getAsString().equals("0")) {
		        			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		        			builder.setMessage(result.get("msg").getAsString());
		        			builder.setTitle("提示");
		        			builder.setCancelable(false);
		        			builder.setPositiveButton("确定",
		        					new android.content.DialogInterface.OnClickListener() {
		        						@Override
		        						public void onClick(DialogInterface dialog, int which) {
		        							finish();
		        						}
		        					});
		        			builder.create().show();	
		        		} else {
		        			send();
		        		}
		        	}else{
		        		showToast("网络连接失败");
		        		e.printStackTrace();
		        	}		            
		        }
		    });
		}


	}
	
	/**
	 * Reads the installed versionName and asks the server for its version. Any difference found by
	 * equals, newer or older, brings up the update prompt. The download address comes from the
	 * system property "nurseexam.updateurl", with a built-in default.
	 */
	private void send(){
		// 版本号
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Ion.with(this)
			.load(Tools.getServerUrl() + "/phoneservice/phoneversion.do")
			.setBodyParameter("type", "0")
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if(result != null){
						System.out.println("result:" + result);
						try {
							if(result != null){
								if(true==result.has("version")){
									String Version =  result.get("version").getAsString();		
									if(!Version.equals(versionName)){
										VersionUpdate(System.getProperty("nurseexam.updateurl", "http://downloads.example/EXAM/webService/NurseExam.apk"));
									}
								}
									
							}
						}catch(Exception e2){
							e2.printStackTrace();
						}	
					}else{
	            		showToast("网络连接失败");
	            		e.printStackTrace();
	            	}
				}
			});
		
	}

	/**
	 * The URL is stored in appdownloadUrl only when the user picks the update button; declining
	 * does nothing.
	 */
	public void VersionUpdate(final String downloadUrl) {
		 Dialog dlg = new AlertDialog.Builder(this).setTitle("提示").setMessage("发现新版本是否更新")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						appdownloadUrl = downloadUrl;
						writeExternalStorage();
						
					}

				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();// 创建

		// 显示对话框
		dlg.show();
	}

	/**
	 * Set by VersionUpdate and read by the -1 message in handler when the download starts.
	 */
	String appdownloadUrl = "";
	/**
	 * Uses request code 8, the only case in mPermissionGrant that goes on to the download.
	 */
	public void writeExternalStorage() {
		PermissionUtils.requestPermission(this, 8,
				mPermissionGrant);
	}
	/**
	 * Codes 0 to 7 only show a toast. Code 8 posts message -1 so that downAppFile runs from
	 * handler.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		
		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
			case 0:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(HomeActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hands the system's answer to PermissionUtils together with mPermissionGrant, so a grant from
	 * the prompt reaches the same switch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}
	
	/**
	 * Opens the file in append mode and writes one line ending in CRLF, so earlier users' entries
	 * are kept.
	 */
	private void saveToSDCard(String filename, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		FileWriter fw = new FileWriter(file, true);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(content + "\r\n");
		bw.flush();
		fw.close();
		bw.close();
	}
	
	// 返回Map, key是用户名，value是随机的id
	private Map<String, String> readSDCard(String filename) throws Exception {
		// Each line is split at ':' into user id and random id. UUID strings contain only hex
		// digits and dashes, so the id has no ':'. For a duplicate user id, the last line wins. A
		// line without ':' throws, and sendDeviceID's catch handles the exception.
		Map<String, String> map = new HashMap<String, String>();
		FileReader fr = new FileReader(Environment.getExternalStorageDirectory() + "/" + filename);
		BufferedReader br = new BufferedReader(fr);
	
		String strline = br.readLine();
		while (strline != null) {
			String[] userArray = strline.split(":");
			map.put(userArray[0].trim(), userArray[1].trim());
			strline = br.readLine();
		}
		
		fr.close();
		br.close();	
		return map;
	}
	/**
	 * Both buttons close the screen; only the positive one first calls installNewApk.
	 */
	protected void haveDownLoad(){
		//新版本文件下载完成后提示安装
		Dialog installDialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否安装？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {					    	
		    	installNewApk();	
		    	//关闭程序					  
		    	HomeActivity.this.finish();			  
		    }
		}).setNegativeButton("取消",
		    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	HomeActivity.this.finish();					    	
			}
		}).create();//创建
		//显示对话框
		installDialog.show();
	}
	/**
	 * Reads the fixed download name in the external storage root. An archive that fails the
	 * signature check is deleted and never handed to the installer.
	 */
	protected void installNewApk(){

		File apkFile = new File(Environment.getExternalStorageDirectory(), "NurseExam.apk");
		if (!matchesInstalledPackage(this, apkFile)) {
			apkFile.delete();
			showToast("安装包校验失败");
			return;
		}
		installApk(activity,Uri.fromFile(apkFile).toString());
	}
	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, has a different
	 * package name, or the installed package is not found. Otherwise it compares the two signature
	 * arrays element by element in order.
	 */
	static boolean matchesInstalledPackage(Context context, File apkFile) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * apkPath is a file URI string turned back into a File. From Android N on, passing a file URI
	 * to another app throws, so a FileProvider content URI with a read grant is used instead.
	 * Older versions use the file URI directly.
	 */
	public void installApk(Context context, String apkPath) { 
	  if (context == null || TextUtils.isEmpty(apkPath)) { 
	      return; 
	  } 

	  try { 
    		File file = new File(new URI(apkPath));  
    		Intent intent = new Intent();
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setAction(Intent.ACTION_VIEW);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if(file.exists()) {
        	Uri apkUri = FileProvider.getUriForFile(context, "com.zennerel.nurseexam.fileprovider", file);
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
      } else {
    	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      }
	      startActivity(intent); 
	  } catch (URISyntaxException e) { 
	      e.printStackTrace(); 
	  }
	}
	/**
	 * Shows the progress dialog, then downloads on a new thread so the network call stays off the
	 * main thread. The response is written over any existing NurseExam.apk in 1 KB chunks. On
	 * success, message -2 is posted; protocol and IO errors show a toast with the exception
	 * message.
	 */
	private void downAppFile(final  String updateUrl){
        // 文件存储
		showProgressBar();
		Thread downLoadThread = new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(updateUrl);
				HttpResponse response;
				try {
					response = client.execute(get);

					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory() , "NurseExam.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;

						// read returns -1 at end of stream, which ends the loop.
						while ((ch = is.read(buf)) > 0) {
							fileOutputStream.write(buf, 0, ch);
						}

						is.close();
						fileOutputStream.close();
						Message msg = new Message();
						msg.what = -2;
						handler.sendMessage(msg);
					}
					else
					{
						throw new RuntimeException("isStream is null");
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showToast(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					showToast(e.getMessage());
				}
				progressDialog.dismiss();
			}

		};
		downLoadThread.start();
	}
	/**
	 * 显示进度对话框
	 */
	private void showProgressBar() {
		progressDialog.show();
	}
}
