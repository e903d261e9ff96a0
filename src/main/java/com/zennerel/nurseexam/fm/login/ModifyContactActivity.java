/*
 * Lets the user replace the phone number tied to the stored login name: it shows that name,
 * requests an SMS code for the new number, then posts the number and code to the server. onCreate
 * sets up the title bar and then runs initView, initEvent and initData in that order. A successful
 * code request starts a one-second Timer countdown that locks the resend button, and startCount
 * and onDestroy share the timer field to stop it. A successful update stores the new number as the
 * login name, keeps any Cookie request header, and opens LoginActivity.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ModifyContactActivity  extends SmartActivity  implements IInit {


    /**
     * Holds the activity itself so the anonymous listeners and the timer thread can build dialogs,
     * start requests and post to the UI thread through it.
     */
    Activity mContext;
    private EditText txtmobile_num; // 手机号
    private TextView txt_username;//用户名
    private EditText txtcheck_code; // 验证码
    Button btnpostsms;
    Button btnsbmint;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Value of the Cookie header captured from the update request in reg(); passed to
     * LoginActivity as the CK extra, and null if no such header was sent.
     */
    private String strCK;
    /**
     * Seconds left on the resend countdown; the SMS callback sets it to 30, then the timer thread
     * decrements it once per tick in startCount.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_modify_contact);
        mContext = this;
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("变更联系方式");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);
        // Order matters: initEvent and initData use the views that initView looks up, so running
        // them first would hit null fields.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {

        txt_username = (TextView) findViewById(R.id.txt_username);//用户名
        txtmobile_num = (EditText) findViewById(R.id.txtmobile_num);   // 手机号
        txtcheck_code = (EditText) findViewById(R.id.txtcheck_code);
        btnpostsms = (Button) findViewById(R.id.btnpostsms);
        btnsbmint = (Button) findViewById(R.id.btnsbmint);
    }

    @Override
    public void initEvent() {
        // Requests an SMS code for the typed number; an empty field shows a dialog and sends
        // nothing.
        btnpostsms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String mobileNum = String.valueOf(txtmobile_num.getEditableText());
                if (mobileNum.length() <= 0) {
                    AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请输入手机号码！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }
                    ).create();
                    dlg.show();

                } else {
                    showProgressDialog();

                    // username and type are sent as empty strings; only mobile_num carries a
                    // value.
                    Ion.with(mContext).load(Tools.getServerUrl() + "/phonePassword/shortmessagesend.do").
                            setBodyParameter("username", "").
                            setBodyParameter("mobile_num", mobileNum).
                            setBodyParameter("type", "").
                            asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // Runs for both success and failure, so the progress dialog is
                                    // closed before any toast or countdown.
                                    removeProgressDialog();
                                    // A null result means the request or JSON parse failed, and e
                                    // holds the cause.
                                    if (result != null) {
                                        System.out.println("result:" + result);
                                        try {
                                            String status = result.get("status").getAsString();
                                            // status 1 is success: the returned code is stored as
                                            // a view tag under R.id.check_code and the countdown
                                            // starts from 30. Statuses 2 and 3 have fixed
                                            // messages, and any other status shows the server's
                                            // error_msg.
                                            if ("1".equals(status)) {
                                                txtcheck_code.setTag(R.id.check_code, result.get("check_code").getAsString());
                                                count = 30;
                                                startCount();
                                            } else if ("3".equals(status)) {
                                                showToast("手机号已存在");
                                            } else if ("2".equals(status)) {
                                                showToast("手机号存在但发送验证码 失败");
                                            } else {
                                                showToast(result.get("error_msg").getAsString());
                                            }

                                        } catch (Exception e1) {

                                            // A missing field such as status or error_msg throws
                                            // here; it is only printed, so the user sees no
                                            // message.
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
            public void onClick(View v) {
                // reg() runs only when both the phone number and code fields are filled.
                if (validateInput()) {
                    reg();
                }
            }
        });
    }
    @Override
    public void initData() {
        // Shows the saved login name, or an empty label when nothing is stored under un.
        SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
        String un = sharedPreferences.getString("un", "");// 用户名或者手机号；
        txt_username.setText(un);

    }

    public void reg() {
        //提交新手机号；
        showProgressDialog();
        // withResponse wraps the parsed JSON in a Response, so the callback can read the request
        // headers as well as the body.
        Ion.with(mContext).load(Tools.getServerUrl()+"/phoneNumUpdate/updatePhoneNum.do").
                setBodyParameter("mobile_num", txtmobile_num.getText().toString()).
                setBodyParameter("check_code", txtcheck_code.getText().toString()).asJsonObject().withResponse().
                setCallback(new FutureCallback<Response<JsonObject>>() {

                                @Override
                                public void onCompleted(Exception e, final Response<JsonObject> result) {

                                    removeProgressDialog();

                                    if (result != null) {
                                        System.out.println(result.getHeaders().toString());
                                        System.out.println(result.getRequest().toString());
                                        System.out.println(result.getRequest().getHeaders().toString());
                                        // Scans the headers Ion sent with this request. Each
                                        // header named exactly Cookie (a case-sensitive equals)
                                        // overwrites strCK and the CK entry in the power
                                        // preferences, so the last such header wins.
                                        Header[] hders =  result.getRequest().getHeaders().toHeaderArray();
                                        for (int i=0;i<hders.length;i++){
                                            Header h = hders[i];
                                            System.out.println("name ===" + h.getName());
                                            System.out.println("value ===" + h.getValue());
                                            if(h.getName().equals("Cookie")){
                                                strCK = h.getValue();
                                                //保存 Cookie 到本地
                                                SharedPreferences mySharedPreferences = getSharedPreferences("power", Activity.MODE_PRIVATE);
                                                mySharedPreferences.edit().putString("CK", h.getValue()).commit();
                                            }

                                        }
                                    }
                                    // A second null check keeps the header handling apart from the
                                    // status handling; a null getResult() or a missing error_code
                                    // throws into the catch below.
                                    if (result != null) {
                                        try {
                                            String status = result.getResult().get("error_code").getAsString();
                                            // Here error_code 1 means success and 0 means failure
                                            // with a message; the profile page reads these two
                                            // values the other way round.
                                            if ("1".equals(status)) {
                                                showToast("保存成功！");
                                                //保存登录信息到本地
                                                SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
                                                // The new number replaces the stored login name, so
                                                // the next visit to this page shows it as the user
                                                // name.
                                                sharedPreferences.edit().putString("un", txtmobile_num.getText().toString()).commit();
                                                Intent i = new Intent();
                                                // The captured cookie travels as the CK extra, and
                                                // finish removes this page so Back does not return
                                                // to it.
                                                i.setClass(mContext,LoginActivity.class);
                                                i.putExtra("CK",strCK);
                                                startActivity(i);
                                                mContext.finish();
                                            } else if ("0".equals(status)) {
                                                showToast(result.getResult().get("error_msg").getAsString());
                                            } else {
                                                showToast("未知错误，请联系管理员！");
                                            }

                                        } catch (Exception e1) {

                                            e1.printStackTrace();
                                        }
                                    } else {
                                        showToast("网络连接失败");
                                        e.printStackTrace();
                                    }
                                }

                            }

                );
    }

    /**
     * Checks the fields in order and stops at the first empty one, so only one toast shows. For
     * example, with both fields empty only the phone prompt appears and the result is false.
     */
    public boolean validateInput() {

        boolean flag = true;

        if (flag && TextUtils.isEmpty(txtmobile_num.getText().toString())) {
            showToast("请输入手机号码");
            flag = false;
        }

        if (flag && TextUtils.isEmpty(txtcheck_code.getText().toString())) {
            showToast("请输入验证码");
            flag = false;
        }

        return flag;
    }


    /**
     * Runs a tick at once and then every 1000 ms on a background thread. With count at 30, the
     * ticks that see 30 down to 1 disable the button and show the seconds. The tick that sees 0
     * re-enables it as 重新获取 and cancels the timer, giving 31 ticks in all, and count ends at -1.
     */
    public void startCount() {
        // 停止上一次的倒计时，避免多个计时器同时递减
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timerTask = new TimerTask() {

            @Override
            public void run() {
                if (count > 0) {
                    // Timer threads must not touch views, so each button update is posted to the
                    // UI thread.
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
        this.timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        if (this.timer != null) {
            // Cancelling also stops any later tick from posting button updates to this destroyed
            // activity.
            this.timer.cancel();
        }
        super.onDestroy();
    }
}
