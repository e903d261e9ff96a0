/*
 * Serves as the home screen inside HomeActivity, cast from getActivity() in onCreateView, so any
 * other host fails with a ClassCastException. It inflates the layout, looks up the buttons and
 * tiles in initView, then attaches listeners in initEvent, which needs those views to be set
 * first. Most tiles first check Util.getUtil().islogin and, when that fails, show the oplogin
 * dialog. Other tiles open ShopHomeActivity with a menu_type code, or ask the server which
 * practice screen to open. Scanned codes reach showQR, which routes them by key, partly through
 * UIHandler. onResume hides or shows the login area by login state.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.machine.MachineActivity;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.main.UserShowWebPageActivity;
import com.zennerel.nurseexam.fm.shop.ShopHomeActivity;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;
import com.zennerel.nurseexam.util.Util;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import zemin.notification.NotificationBuilder;
import zemin.notification.NotificationDelegater;

public class StartFragment extends Fragment implements IInit {

    /**
     * Host activity, set in onCreateView before initView runs. It is the context for every Intent,
     * dialog and login check here, and the target of setTab.
     */
    HomeActivity activity;

    LinearLayout lay_jjb;
    LinearLayout lay_gkk;
    LinearLayout lay_jdks;
    LinearLayout lay_ksts;
    LinearLayout lay_mnkc;
    LinearLayout lay_kcsk;
    LinearLayout lay_rjdh;
    LinearLayout lay_zb;
    LinearLayout lay_zzfw;
    LinearLayout lay_login;



    /**
     * Filled only when the lay_zb tile is tapped, by fetching the NotificationDelegater singleton.
     */
    private NotificationDelegater mDelegater;
    private android.view.View myView;
    private Button btnlogin;
    private Button btnregister;
    private ProgressDialog progressDialog;
    private ImageView qrCodeBtn;


    /**
     * Shared by all nine tiles registered in initEvent and dispatched by view id, so a new tile
     * needs both a registration and a branch here.
     */
    private final android.view.View.OnClickListener layListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // lay_jjb, lay_gkk and lay_zzfw all behave the same: when logged in they switch the
            // host to tab index 1, otherwise they show the login prompt.
            if(R.id.lay_jjb==arg0.getId()) {
                if (Util.getUtil().islogin(activity)) {
                    oppage(1);
                } else
                    oplogin();
            }else if(R.id.lay_gkk==arg0.getId()) {
                if (Util.getUtil().islogin(activity)) {
                    oppage(1);
                } else
                    oplogin();
            }else if(R.id.lay_jdks==arg0.getId()){
                // The three shop tiles differ only in the menu_type extra: "00", "01" or "02".
                // They open the shop with no login check.
                Intent i=new Intent();
                i.setClass(activity, ShopHomeActivity.class);
                i.putExtra("menu_type", "00");
                startActivity(i);
            }else if(R.id.lay_ksts==arg0.getId()){
                Intent i=new Intent();
                i.setClass(activity, ShopHomeActivity.class);
                i.putExtra("menu_type", "01");
                startActivity(i);
            }else if(R.id.lay_mnkc==arg0.getId()){
                Intent i=new Intent();
                i.setClass(activity, ShopHomeActivity.class);
                i.putExtra("menu_type", "02");
                startActivity(i);
            }else if(R.id.lay_kcsk==arg0.getId()){
                // The course video screen also opens without a login check.
                Intent i=new Intent();
                i.setClass(activity, KVideosActivity.class);
                startActivity(i);
            }else if(R.id.lay_rjdh==arg0.getId()) {
                // When logged in this asks the server which dialogue screen to open (see send); no
                // screen opens until that request completes.
                if (Util.getUtil().islogin(activity)) {
                    send();
                } else
                    oplogin();

            }else if(R.id.lay_zzfw==arg0.getId()){
                if (Util.getUtil().islogin(activity)) {
                    oppage(1);
                } else
                    oplogin();
            }else if(R.id.lay_zb==arg0.getId()){
                // Builds a notification from the global builder with the launcher icon and fixed
                // texts and posts it right away.
                mDelegater = NotificationDelegater.getInstance();
                NotificationBuilder.V1 builder = NotificationBuilder.global()
                        .setIconDrawable(getResources().getDrawable(R.drawable.ic_launcher))
                        .setTitle("sddasdas").setText("cxcxzc");
                mDelegater.send(builder.getNotification());
            }else{
                // Reached only by a view whose id matches none of the branches above. Every view
                // registered in initEvent has its own branch.
                oplogin();
            }
        }
    };

    /**
     * Runs the setup in order: inflate, capture the host, find the views, attach the listeners,
     * then load data, which is empty here.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // against the container.
        myView=inflater.inflate(R.layout.activity_start_new, null);
        activity=(HomeActivity) getActivity();
        initView();
        initEvent();
        initData();
        return myView;
    }

    @Override
    public void initView() {
        btnlogin=(Button) myView.findViewById(R.id.btnlogin);
        btnregister=(Button)  myView.findViewById(R.id.btnregister);
        qrCodeBtn=(ImageView)  myView.findViewById(R.id.qrCodeBtn);
        btnregister=(Button)  myView.findViewById(R.id.btnregister);
        lay_jjb=(LinearLayout)  myView.findViewById(R.id.lay_jjb);
        lay_gkk=(LinearLayout)  myView.findViewById(R.id.lay_gkk);
        lay_jdks=(LinearLayout)  myView.findViewById(R.id.lay_jdks);
        lay_ksts=(LinearLayout)  myView.findViewById(R.id.lay_ksts);
        lay_mnkc=(LinearLayout)  myView.findViewById(R.id.lay_mnkc);
        lay_zzfw=(LinearLayout)  myView.findViewById(R.id.lay_zzfw);
        lay_kcsk=(LinearLayout)  myView.findViewById(R.id.lay_kcsk);
        lay_rjdh=(LinearLayout)  myView.findViewById(R.id.lay_rjdh);
        lay_zb=(LinearLayout)  myView.findViewById(R.id.lay_zb);
        lay_login=(LinearLayout)  myView.findViewById(R.id.lay_login);
        // Created once per view with the host as its context, then shown and dismissed around the
        // request in send.
        progressDialog=new ProgressDialog(activity);
        progressDialog.setMessage("\u8bf7\u7a0d\u5019...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initEvent() {
        btnlogin.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i=new Intent(activity,LoginActivity.class);
                // Started through the host with request code 5, so the login result goes to
                // HomeActivity's onActivityResult and not to this fragment.
                activity.startActivityForResult(i, 5);
            }
        });
        btnregister.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i=new Intent(activity, RegActivity.class);
                startActivity(i);
            }
        });
        qrCodeBtn.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (Util.getUtil().islogin(activity)) {
                    Intent i=new Intent(activity, CaptureActivity.class);
                    // The scanner also reports to the host, under request code 1. Scanning
                    // requires login, like most tiles.
                    activity.startActivityForResult(i,1);
                } else
                    oplogin();
            }
        });
        // lay_login gets no listener here; only its visibility is managed, in onResume.
        lay_jjb.setOnClickListener(layListener);
        lay_gkk.setOnClickListener(layListener);
        lay_jdks.setOnClickListener(layListener);
        lay_ksts.setOnClickListener(layListener);
        lay_mnkc.setOnClickListener(layListener);
        lay_zzfw.setOnClickListener(layListener);
        lay_kcsk.setOnClickListener(layListener);
        lay_rjdh.setOnClickListener(layListener);
        lay_zb.setOnClickListener(layListener);
    }
    /**
     * Switches the host to the given tab. Every caller shown passes 1.
     */
    void oppage(int pageindex){
        activity.setTab(pageindex);
    }
    /**
     * Two-button prompt. Confirm opens LoginActivity with a plain startActivity, so unlike
     * btnlogin no result comes back to the host. Cancel only dismisses.
     */
    void oplogin(){
        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(activity);
        builder.setTitle("\u60a8\u8fd8\u672a\u767b\u5f55");
        builder.setMessage("\u8bf7\u60a8\u5148\u767b\u5f55\uff0c\u4ee5\u4fbf\u66f4\u597d\u5730\u4f53\u9a8c\u5168\u90e8\u529f\u80fd");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i=new Intent();
                i.setClass(activity, LoginActivity.class);
                activity.startActivity(i);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void initData() {
    }


    /**
     * Routes a scanned string. Key A defers to UIHandler message 0, key B opens a history page at
     * once, and anything malformed or with another key goes to UIHandler message 2 as the raw
     * string.
     */
    public void showQR(String qrcode,Activity hostActivity) {
        // Scanned code is expected as "...?name=KEY_VALUE"
        String[] idcode=qrcode.split("\\?|\\=");
        // Splitting on '?' or '=' must give exactly three parts. For example "x?id=A_123" gives
        // ["x","id","A_123"], while a code with a second '=' gives more parts and falls through.
        if(idcode.length==3)
        {
            String[] values= idcode[2].split("\\_");
            // The third part must hold exactly one '_'. "A_123" gives key "A" and value "123",
            // while "A_1_2" has three parts and falls through.
            if(values.length==2)
            {
                String key=values[0];
                String value=values[1];
                // Upper-casing makes the key case-insensitive, so "a_123" routes the same as
                // "A_123".
                if(key.toUpperCase().equals("A"))
                {
                    Message msg = UIHandler.obtainMessage(0);
                    msg.obj = value;
                    msg.sendToTarget();
                    return;
                }else if(key.toUpperCase().equals("B")){

                    // Opened directly with hostActivity as the Intent's class context, but
                    // launched through this fragment. The value fills both the page path and the
                    // title, so "B_2015" loads /upload/html/history/2015.html.
                    String weburl=String.format("/upload/html/history/%s.html", value);
                    String title=String.format(
                            "%s\u5e74\u62a4\u58eb\u6267\u4e1a\u8003\u8bd5", value);
                    Intent i=new Intent();
                    i.setClass(hostActivity, UserShowWebPageActivity.class);
                    i.putExtra("weburl", weburl);
                    i.putExtra("title", title);
                    startActivity(i);
                    return;
                }
            }
        }
        // Fallback for every code not handled above; the whole unsplit string is passed on.
        Message msg = UIHandler.obtainMessage(2);
        msg.obj = qrcode;
        msg.sendToTarget();

    }

    /**
     * Built with no Looper argument, so it binds to the thread that creates the fragment. Messages
     * sent from showQR are handled later on that thread, not inside the call.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the id after "A_". For "123" the page URL becomes
            // /phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=123, with an empty title.
            if (msg.what == 0) {
                String analysisId = (String) msg.obj;
                String weburl=String.format("/phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=%s", analysisId);
                Intent i=new Intent();
                i.setClass(activity, UserShowWebPageActivity.class);
                i.putExtra("weburl", weburl);
                i.putExtra("title", "");
                startActivity(i);
            }else if(msg.what == 1){
                String year = (String) msg.obj;
                String weburl=String.format("/upload/html/history/%s.html", year);
                String title=String.format(
                        "%s\u5e74\u62a4\u58eb\u6267\u4e1a\u8003\u8bd5", year);
                Intent i=new Intent();
                i.setClass(activity, UserShowWebPageActivity.class);
                i.putExtra("weburl", weburl);
                i.putExtra("title", title);
                startActivity(i);
            }else{
                String qrcode = (String) msg.obj;

                Intent i=new Intent();
                i.setClass(activity, QuestionActivity.class);
                i.putExtra("qrcode", qrcode);
                i.putExtra("class", "MainActivity");
                startActivity(i);
            }
        }
    };

    /**
     * Posts the user id and exam type "13" to getMajor.do while the progress dialog blocks the
     * screen. The JSON reply's error_code then picks the next screen.
     */
    private void send() {
        progressDialog.show();
        Ion.with(this).load(Tools.getServerUrl()+"/phonePersonMachine/getMajor.do")
                .setBodyParameter("userUID",Tools.getUserId(activity))
                .setBodyParameter("exam_type","13")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before any branching, so the dialog closes on success, failure
                        // and parse errors alike.
                        progressDialog.dismiss();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                // A missing error_code makes Gson's get return null, so the call
                                // throws here. The catch below only prints the trace, leaving the
                                // user on this screen with no message.
                                String status = result.get("error_code").getAsString();
                                // "1" opens MachineActivity. "2" opens QGMKActivity with ExamType
                                // "13" and a fixed exam name. Any other code shows the server's
                                // error_msg as a long toast.
                                if ("1".equals(status)) {
                                    Intent i=new Intent();
                                    i.setClass(activity, MachineActivity.class);
                                    startActivity(i);
                                } else if ("2".equals(status)) {
                                    Intent i=new Intent();
                                    i.setClass(activity, QGMKActivity.class);
                                    i.putExtra("ExamType", "13");
                                    i.putExtra("ExamName", "\u4eba\u673a\u5bf9\u8bdd");
                                    startActivity(i);
                                } else {
                                    Toast.makeText(activity, result.get("error_msg").getAsString(), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }

                        } else {
                            // A null result means the request failed, so a short toast is shown
                            // and the exception's trace printed.
                            Toast.makeText(activity, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Checked on every resume, so the login area disappears after the user returns from
        // logging in.
        if (Util.getUtil().islogin(activity)) {
            lay_login.setVisibility(android.view.View.GONE);
        } else
            lay_login.setVisibility(android.view.View.VISIBLE);
        super.onResume();
    }

}
