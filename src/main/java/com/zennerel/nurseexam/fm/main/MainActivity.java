/*
 * Runs the main screen: a sliding menu beside a content frame whose fragment is swapped when a
 * menu position is picked, either through MainMenuFragment's listener or through a message that
 * the index fragment posts via handler2. Position 0 always opens; every other position opens only
 * when the matching array in AppUser's R object is non-null and non-empty. The update path asks
 * the server for a version and compares it with the installed versionName. It then requests a
 * permission, downloads on a worker thread and returns to the main thread through handler messages
 * -1 and -2 before offering to install.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.main.msg.MsgCF;
import com.zennerel.nurseexam.fm.main.video.MyVideoCF;
import com.zennerel.nurseexam.fm.testonline.mymistakes.MyMistakesCF;
import com.zennerel.nurseexam.fm.testonline.ranking.RankingCF;
import com.zennerel.nurseexam.fm.testonline.weakness.WeaknessCF;
import com.zennerel.nurseexam.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the menu listener, so a menu tap calls onMenuListSelectedListener directly, and the
 * permission callback, so results from the system dialog reach PermissionUtils.
 */
public class MainActivity extends SmartActivity implements IInit, MainMenuFragment.MenuListSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Same object as this; set first in onCreate and passed to installApk as the context.
     */
    private Activity activity;

    /**
     * Main-thread handler for the update flow. Worker threads and the permission callback post to
     * it so that dialogs and the download start run on the main thread: what -1 starts downloading
     * appdownloadUrl, and what -2 shows the install prompt.
     */
    private Handler handler;
    /**
     * Handed to the index fragment, which posts menu positions as msg.what; a message with what 3
     * opens the ranking screen exactly as tapping that menu item would.
     */
    private Handler handler2;
    /**
     * Also handed to the index fragment; any message, whatever its what, opens LoginActivity and
     * finishes this activity.
     */
    private Handler handler3;

    /**
     * Looked up in initModules; showFragment closes it when it is open so the chosen content
     * becomes visible.
     */
    private CustomSlidingMenu menu;

    /**
     * Every content fragment is created once in initModules and then reused, so switching back to
     * a screen shows the same instance rather than a new one.
     */
    private MainMenuFragment mMainMenuFragment = null;
    private IndexCFNew indexCF = null;
    private TestOnlineCF testOnlineCF = null;
    private MyMistakesCF myMistakesCF = null;
    private RankingCF rankingCF = null;
    private WeaknessCF weaknessCF = null;
    private MyPlanCF myPlanCF = null;
    /**
     * Whichever fragment currently fills content_frame; showFragment compares against it to skip a
     * replace when the same screen is chosen again.
     */
    private Fragment curFragment = null;
    private MsgCF msgCF = null;
    private MySettingCF mySettingCF = null;
    private MyVideoCF myVideoCF = null;

    private GridView gridview;
    /**
     * Eight drawable resource ids kept in a fixed order.
     */
    private static final int ICONS[] = new int[]{
            R.drawable.u6_normal,
            R.drawable.u8_normal,
            R.drawable.u10_normal,
            R.drawable.u15_normal,
            R.drawable.u17_normal,
            R.drawable.u19_normal,
            R.drawable.u29_normal,
            R.drawable.u31_normal
    };
    private ImageAdapter adapter;
    /**
     * Shared instance fetched in initData, not a new client per activity.
     */
    private AsyncHttpUtil mAbHttpUtil = null;
    /**
     * Created in initData, which runs last in onCreate. Shown during the device check and during
     * downloads; the download thread dismisses it after success or after a caught exception.
     */
    private ProgressDialog progressDialog;
    /**
     * File in the external storage root holding userId:uuid lines, one per user, which
     * sendDeviceID reads and appends to.
     */
    private String keyFileName = ".ksw.txt";
    /**
     * Filled by send from PackageManager and compared with the server's version string. It stays
     * null if the package lookup fails, and then any server version counts as different because
     * equals(null) is false.
     */
    private String versionName;
    /**
     * Set by VersionUpdate's confirm button before the permission request, because the permission
     * callback only posts what -1 and handler reads the URL from this field.
     */
    String appdownloadUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Layout from the base activity that holds sliding_menu, menu_frame and content_frame,
        // which initModules and the transactions below look up.
        setAbContentView(R.layout.sliding_menu_content);

        //title
        SmartTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("护士考试急救包");
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        // The title bar is hidden even though its text is set here; menu switches still update
        // that text.
        mAbTitleBar.setVisibility(View.GONE);


        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // -2 arrives from a download thread that finished writing the file, -1 from the
                // grant of permission request code 8.
                if(-2 == msg.what)
                {
                    haveDownLoad();
                } else if(-1 == msg.what) {
                    downAppFile(appdownloadUrl);
                }
            }
        };

        handler2 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.what is taken as the menu position; values outside 0 to 8 fall to the
                // default case and do nothing.
                onMenuListSelectedListener(msg.what);
            }
        };
        handler3 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Any message leads to login and finishes this activity, so back does not return
                // here.
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        };
        // Must come after the three handlers exist, because it stores handler2 and handler3 into
        // the index fragment; if it ran earlier, those fields would be null.
        initModules();
        // Setting curFragment before the commit lets a later showFragment(indexCF) skip a
        // redundant replace.
        curFragment = indexCF;

        // A separate transaction from the one in initModules, which has already placed the menu
        // fragment into menu_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, curFragment).commit();

        initView();
        initEvent();
        // Runs last, so progressDialog and mAbHttpUtil are null until onCreate ends; nothing above
        // uses them.
        initData();
    }

    /**
     * Shown on the main thread after handler receives what -2. Both buttons finish this activity;
     * confirm first passes the downloaded file to installNewApk, so the installer is started
     * before the activity closes.
     */
    protected void haveDownLoad() {
        Dialog installDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage("是否安装？")
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installNewApk();
                                finish();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                finish();
                            }
                        }).create();
        installDialog.show();
    }

    //安装新版本
    protected void installNewApk() {
        // Same fixed path the download threads write to, so the file checked here is whatever the
        // last download left there.
        File apkFile = new File(Environment.getExternalStorageDirectory(), "NurseExam.apk");
        // Install only when the downloaded archive has the same package name and an equal
        // signature array as this installed app. Otherwise the file is deleted.
        if (!HomeActivity.matchesInstalledPackage(this, apkFile)) {
            apkFile.delete();
            showToast("安装包校验失败");
            return;
        }
        installApk(activity, Uri.fromFile(apkFile).toString());
    }
    /**
     * Parses apkPath as a URI into a File and starts the system installer with the package-archive
     * MIME type. On N and later the file is exposed through the FileProvider authority with a read
     * grant; older versions take the file URI directly. A null context or an empty path returns
     * without action, and a malformed URI is printed with no installer started.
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
                if (file.exists()) {
                    Uri apkUri = FileProvider.getUriForFile(context, "com.zennerel.nurseexam.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Empty; required by IInit, which onCreate calls in the order view, event, data.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
    }

    /**
     * Prepares the HTTP helper and the progress dialog that the device check and downloads show.
     */
    @Override
    public void initData() {

        mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        // Outside taps do not dismiss it; the back key still can, since cancelability is left at
        // its default.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Creates the menu fragment and every content fragment once. The menu fragment gets this
     * activity as its listener, so a tap calls onMenuListSelectedListener with the item position.
     */
    private void initModules() {
        menu = (CustomSlidingMenu) findViewById(R.id.sliding_menu);
        mMainMenuFragment = new MainMenuFragment();
        mMainMenuFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMainMenuFragment).commit();
        indexCF = new IndexCFNew();
        // Gives the index fragment the handlers for menu navigation and for going to login.
        indexCF.handler = handler2;
        indexCF.handler2 = handler3;
        testOnlineCF = new TestOnlineCF();
        myMistakesCF = new MyMistakesCF();
        rankingCF = new RankingCF();
        weaknessCF = new WeaknessCF();
        myPlanCF = new MyPlanCF();
        msgCF = new MsgCF();
        mySettingCF = new MySettingCF();
        myVideoCF = new MyVideoCF();
    }

    @Override
    public void onMenuListSelectedListener(int position) {
        AppUser user = AppUser.getInstance();
        Fragment fragment;
        switch (position) {
            case 0:
                getTitleBar().setTitleText("护士考试急救包");
                setTitleBarAbove(true);
                fragment = indexCF;
                showFragment(fragment);
                break;
            case 1:
                if (user.getR().getTestOnline() != null&&user.getR().getTestOnline().length!=0) {
                    getTitleBar().setTitleText("在线答题");
                    setTitleBarAbove(true);
                    fragment = testOnlineCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制在线答题");
                }
                break;
            case 2:
                if (user.getR().getMyFalseExam() != null&&user.getR().getMyFalseExam().length!=0) {
                    getTitleBar().setTitleText("我的错题");
                    setTitleBarAbove(true);
                    fragment = myMistakesCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制我的错题");
                }
                break;
            case 3:
                if (user.getR().getScoresRank() != null&&user.getR().getScoresRank().length!=0) {
                    getTitleBar().setTitleText("成绩排名");
                    setTitleBarAbove(true);
                    fragment = rankingCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制成绩排名");
                }
                break;
            case 4:
                if (user.getR().getWeakKnolodge() != null&&user.getR().getWeakKnolodge().length!=0) {
                    getTitleBar().setTitleText("薄弱知识");
                    setTitleBarAbove(true);
                    fragment = weaknessCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制薄弱知识");
                }
                break;
            case 5:
                if (user.getR().getMyPlan() != null&&user.getR().getMyPlan().length!=0) {
                    getTitleBar().setTitleText("我的计划");
                    setTitleBarAbove(true);
                    fragment = myPlanCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制我的计划");
                }
                break;
            case 6:

                if (user.getR().getVideo() != null&&user.getR().getVideo().length!=0) {
                    getTitleBar().setTitleText("视频培训");
                    setTitleBarAbove(true);
                    fragment = myVideoCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制视频培训");
                }
                break;
            case 7:
                if (user.getR().getMessage() != null&&user.getR().getMessage().length!=0) {
                    getTitleBar().setTitleText("消息中心");
                    setTitleBarAbove(true);
                    fragment = msgCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制消息中心");
                }
                break;
            case 8:
                if (user.getR().getUserInfo() != null&&user.getR().getUserInfo().length!=0) {
                    getTitleBar().setTitleText("个人信息");
                    setTitleBarAbove(true);
                    fragment = mySettingCF;
                    showFragment(fragment);
                }else{
                    showToast("您没有定制个人信息");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Closes the sliding menu if it is open, then replaces content_frame only when the fragment
     * differs from curFragment; choosing the screen already shown just closes the menu.
     */
    public void showFragment(Fragment fragment) {
        if (menu != null && menu.isMenuShowing()) {
            menu.showContent();
        }
        if (fragment != curFragment) {
            curFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Shows an update dialog from a server JSON reply that carries msg and versionNo. getString
     * throws when status or msg is missing; the catch prints it and no dialog appears. versionNo
     * is optional, and when it is absent no dialog appears either.
     */
    private void setNetData(JSONObject response) {
        try {
            // Read only so that a reply lacking status fails here and goes to the catch.
            response.getString("status");
            String msg=response.getString("msg");
            String versionNo=null;
            if(response.has("versionNo"))
                 versionNo=response.getString("versionNo");

            if(!(null==versionNo)&&!(null==msg))
            {
                Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton(
                                "更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Downloads straight from the fixed address on confirm,
                                        // while VersionUpdate passes through the permission
                                        // request first.
                                        downAppFile("http://www.app-host.example/EXAM/webService/NurseExam.apk");
                                    }

                                    // Local copy of the download routine. It writes the same file
                                    // and posts the same what -2 to handler, so it ends in the
                                    // same install prompt.
                                    private void downAppFile(String updateUrl) {
                                        showProgressBar();
                                        new Thread() {
                                            public void run() {
                                                HttpClient client = new DefaultHttpClient();
                                                HttpGet get = new HttpGet(updateUrl);
                                                HttpResponse response;
                                                try {
                                                    response = client.execute(get);
                                                    HttpEntity entity = response.getEntity();
                                                    entity.getContentLength();
                                                    InputStream is = entity.getContent();
                                                    if (is == null) {
                                                        throw new RuntimeException("isStream is null");
                                                    }

                                                    File file = new File(
                                                            Environment.getExternalStorageDirectory(),
                                                            "NurseExam.apk");

                                                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                                                    byte[] buf = new byte[1024];
                                                    int ch;
                                                    while ((ch = is.read(buf)) > 0) {
                                                        fileOutputStream.write(buf, 0, ch);
                                                    }

                                                    is.close();
                                                    fileOutputStream.close();
                                                    Message msg = new Message();
                                                    msg.what = -2;
                                                    handler.sendMessage(msg);
                                                } catch (ClientProtocolException e) {
                                                    e.printStackTrace();
                                                    showToast(e.getMessage());
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    showToast(e.getMessage());
                                                }
                                                progressDialog.dismiss();
                                            }
                                        }.start();

                                    }

                                    private void showProgressBar() {
                                        progressDialog.show();
                                    }
                                })
                        .setNegativeButton("暂不更新",
                                new DialogInterface.OnClickListener() {
                                    // Declining only closes the dialog.
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {

                                    }

                                }).create();
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends content plus CRLF to a file in the external storage root; FileWriter in append mode
     * creates the file when absent and keeps earlier lines. Errors go to the caller.
     */
    private void saveToSDCard(String filename, String content)
            throws Exception {
        //以追加方式写入文件
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        FileWriter fw = new FileWriter(file, true);
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(content + "\r\n");
        bw.flush();
        fw.close();
        bw.close();
    }

    /**
     * Reads the whole file into a map with one key:value per line, splitting at colons and
     * trimming both halves. For example, 'u12 : abc' maps u12 to abc, and 'a:b:c' maps a to b. A
     * repeated key keeps the later line, an empty file gives an empty map, and a line without a
     * colon throws ArrayIndexOutOfBoundsException to the caller.
     */
    private Map<String, String> readSDCard(String filename) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        FileReader fr = new FileReader(Environment.getExternalStorageDirectory() + "/" + filename);//定义字符流的输入流的对象
        BufferedReader br = new BufferedReader(fr);//创建字符缓冲区
        String strline = br.readLine();
        while (strline != null) {
            String[] userArray = strline.split(":");
            map.put(userArray[0].trim(), userArray[1].trim());
            strline = br.readLine();//读取字符缓冲区的字符串内容
        }
        fr.close();
        br.close();
        return map;
    }

    /**
     * Gives the current user a device id that persists in the key file: an existing line for the
     * user id is reused, otherwise the fresh UUID is appended. The id is then posted to the
     * server's phone_mac check. Status 0 shows the server's message in a dialog whose only button
     * finishes the activity; any other status continues to the version check in send. Nothing
     * happens unless external storage is mounted.
     */
    private void sendDeviceID() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {//检测sd是否可用
            String userId = Tools.getUserId(this);
            // A fresh UUID is made on every call but kept only when the file has no entry for
            // userId.
            String uuid = UUID.randomUUID().toString();
            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + keyFileName);
                if (!file.exists()) {//创建文件，同时保存用户ID和uuid
                    // An empty file is created first, then the append writes its first line.
                    file.createNewFile();
                    saveToSDCard(keyFileName, userId + ":" + uuid);
                } else {
                    Map<String, String> keyMap = this.readSDCard(keyFileName);//读取文件，由于防止同一台机器保存多个uuid
                    if (!keyMap.containsKey(userId)) {
                        saveToSDCard(keyFileName, userId + ":" + uuid);
                    } else {
                        uuid = keyMap.get(userId);
                    }
                }
            } catch (Exception e) {
                // A file error is only printed; the request below still goes out with whatever
                // uuid was set by then.
                System.out.println(e.toString());
                e.printStackTrace();
            }
            //以下为向服务器发送参数
            progressDialog.show();
            Ion.with(this)
                    .load(Tools.getServerUrl() + "/phone_mac_check/check.do")
                    .setBodyParameter("phone_mac", uuid)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    progressDialog.dismiss();
                    // A null result means the request failed, and e holds the cause.
                    if (null != result) {
                        if (result.get("status").getAsString().equals("0"))
                        {
                            //设备号已经存在
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(result.get("msg").getAsString());
                            builder.setTitle("提示");

                            // Not cancelable, so the only way out is the button, which finishes
                            // this activity.
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            //设备号不存在，提交新设备号成功
                            send();
                        }
                    } else {
                        showToast("网络连接失败");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the installed versionName, then asks the server for the version with type 0. Any
     * difference in the string prompts VersionUpdate, not only a higher number; installed 2.1
     * against server 2.0 still prompts. A reply with no version key prompts nothing.
     */
    private void send() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phoneservice/phoneversion.do")
                .setBodyParameter("type", "0")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (null != result) {
                    System.out.println("result:" + result);
                    if (null != result) {
                        try {
                            if ((true == result.has("version"))) {
                                String Version = result.get("version").getAsString();
                                if (!Version.equals(versionName)) {
                                    //提示更新
                                    VersionUpdate("http://www.app-host.example/EXAM/webService/NurseExam.apk");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    showToast("网络连接失败");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prompts for an update with no decline button and no permission step: confirming downloads at
     * once through the local routine. The dialog appears only when the URL contains .apk;
     * otherwise the call does nothing.
     */
    public void ForceVersionUpdate(final String downloadUrl) {
        if(downloadUrl.contains(".apk")) {
            Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("提示")
                    .setMessage("发现新版本是否更新")
                    .setPositiveButton(
                            "更新",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downAppFile(downloadUrl);
                                }

                                // Same steps as the class-level downAppFile, ending with what -2
                                // posted to handler.
                                private void downAppFile(String updateUrl) {
                                    showProgressBar();
                                    new Thread() {
                                        public void run() {
                                            HttpClient client = new DefaultHttpClient();
                                            HttpGet get = new HttpGet(updateUrl);
                                            HttpResponse response;
                                            try {
                                                response = client.execute(get);
                                                HttpEntity entity = response.getEntity();
                                                entity.getContentLength();
                                                InputStream is = entity.getContent();
                                                if (is == null) {
                                                    throw new RuntimeException("isStream is null");
                                                }

                                                File file = new File(
                                                        Environment.getExternalStorageDirectory(),
                                                        "NurseExam.apk");
                                                FileOutputStream fileOutputStream = new FileOutputStream(file);

                                                byte[] buf = new byte[1024];
                                                int ch;
                                                while ((ch = is.read(buf)) > 0) {
                                                    fileOutputStream.write(buf, 0, ch);
                                                }

                                                is.close();
                                                fileOutputStream.close();
                                                Message msg = new Message();
                                                msg.what = -2;
                                                handler.sendMessage(msg);
                                            } catch (ClientProtocolException e) {
                                                e.printStackTrace();
                                                showToast(e.getMessage());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                showToast(e.getMessage());
                                            }
                                            progressDialog.dismiss();
                                        }
                                    }.start();

                                }

                                private void showProgressBar() {
                                    progressDialog.show();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * First step of the permission-gated update: confirm stores the URL and requests permission
     * code 8, and declining just closes the dialog.
     */
    public void VersionUpdate(final String downloadUrl) {
        Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage("发现新版本是否更新")
                .setPositiveButton(
                        "更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appdownloadUrl = downloadUrl;
                                writeExternalStorage();
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {

                            }

                        }).create();
        dialog.show();
    }

    /**
     * Runs on a new thread. It performs a GET on updateUrl and streams the body in 1024-byte
     * chunks into NurseExam.apk in the external storage root, overwriting any earlier file. It
     * then posts what -2 so the install prompt appears on the main thread. A caught protocol or
     * I/O error posts nothing, and the progress dialog is dismissed after either outcome.
     */
    private void downAppFile(String updateUrl) {
        showProgressBar();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(updateUrl);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    InputStream is = entity.getContent();
                    if (is == null) {
                        throw new RuntimeException("isStream is null");
                    }

                    File file = new File(
                            Environment.getExternalStorageDirectory(),
                            "NurseExam.apk");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int ch;
                    // The loop stops when read returns -1 at end of stream.
                    while ((ch = is.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, ch);
                    }

                    is.close();
                    fileOutputStream.close();
                    Message msg = new Message();
                    // Posted rather than calling haveDownLoad directly because this code runs off
                    // the main thread, and dialogs must be built there.
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
                progressDialog.dismiss();
            }
        }.start();

    }

    private void showProgressBar() {
        progressDialog.show();
    }

    /**
     * Passes request code 8 together with mPermissionGrant; the callback's case 8 is what
     * continues the update, so the two codes have to match.
     */
    public void writeExternalStorage() {
        PermissionUtils.requestPermission(this, 8, mPermissionGrant);
    }
    /**
     * Passed to PermissionUtils both when requesting and when results arrive. Codes 0 to 7 only
     * toast a text naming a permission; code 8 posts what -1 so handler starts downloading
     * appdownloadUrl.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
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
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands every result to PermissionUtils with the same callback, so answers from the system
        // dialog go through the same switch.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }
    /**
     * Returns the package versionName string, or null when the lookup throws
     * NameNotFoundException.
     */
    public String getVersionCode(Context ctx) {
        String versionName = null;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result, whatever its requestCode, passes the qrcode extra to the index
        // fragment.
        if (resultCode == RESULT_OK) {
            //处理扫描结果（在界面上显示）
            System.out.println("onActivityResult:"+data.getStringExtra("qrcode"));
            indexCF.showQR(data.getStringExtra("qrcode"));
        }
    }
}
