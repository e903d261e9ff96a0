/*
 * Runs the password-recovery screen: the user requests a verification code for a phone number,
 * then submits that code with a new password typed twice. The verify button posts the number to
 * the server; a status of "1" disables that button, enables submit and starts startCount, which
 * ticks once a second on a Timer and writes the remaining seconds onto the button until it
 * re-enables it. The submit button posts phone, code and both password fields; an error_code of
 * "1" saves the new password locally and closes the screen. The count, timer and mContext fields
 * are shared between the click callbacks, the timer thread and onDestroy, which cancels the timer.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class FindBackActivity extends SmartActivity implements IInit {

    private EditText phone;
    private EditText verifycode;
    private EditText qq;
    private EditText idCard;
    private EditText pw;
    private EditText pw2;
    private Button verifybtn;
    private Button submitBtn;
    /**
     * Set to this activity in onCreate before any listener is attached; used for dialogs,
     * runOnUiThread and finish.
     */
    private Activity mContext;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown. The click callback resets it to 30 before each startCount;
     * the timer thread decrements it and UI runnables read it.
     */
    int count = 30;


    /**
     * Schedules a fresh countdown. With count at 30 the task runs at once and then every 1000 ms,
     * showing 30, 29 … 1. On the tick where count is 0 it restores the retry label, re-enables the
     * button and cancels the timer. That tick still decrements, leaving count at -1.
     */
    public void startCount() {

        // stop a countdown left over from an earlier request
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so every view change is posted
                // through runOnUiThread. The label shows whatever count holds when the runnable
                // actually executes.
                if (count > 0) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifybtn.setText(" " + count + " 秒 ");
                        }
                    });
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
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
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        if (timer != null) {
            // Cancelling here keeps a pending tick from touching the button after the activity is
            // gone.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_find_back_new);
        /** --------------------------------------------ActionBar-----------------------------------------*/
        SmartTitleBar mAbTitleBar = this.getTitleBar();

        mAbTitleBar.setTitleText("找回密码");

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0,0,0,0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(false);
        // Must be assigned before initEvent, because the click handlers and startCount dereference
        // mContext.
        mContext = this;
        // initView has to run first: initEvent attaches listeners to the views it looks up.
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
        pw = (EditText) findViewById(R.id.pw);
        pw2 = (EditText) findViewById(R.id.pw2);
        verifybtn = (Button) findViewById(R.id.verifybtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);
    }

    @Override
    public void initEvent() {
        verifybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNum = String.valueOf(phone.getEditableText());
                // Only an empty field is rejected here; any other text, including spaces, is sent
                // to the server.
                if (mobileNum.length() <= 0) {
                    Dialog dialog = new AlertDialog.Builder(mContext)
                            .setTitle("提示").setMessage("请输入手机号码！")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).create();
                    dialog.show();
                } else {
                    // The callback removes this dialog on both the success and failure paths.
                    showProgressDialog();
                    Ion.with(FindBackActivity.this)
                            .load(Tools.getServerUrl() + "/phonePassword/isMobile.do")
                            .setBodyParameter("mobile_num", String.valueOf(phone.getEditableText()))
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    removeProgressDialog();
                                    // A null result means the request or JSON parse failed, and
                                    // the failure is in e.
                                    if (result != null) {
                                        System.out.println("result:" + result);
                                        try {
                                            // A missing "status" key throws inside the try and is
                                            // only printed. Statuses other than "1", "2" and "3"
                                            // give the user no feedback.
                                            String status = result.get("status").getAsString();
                                            if ("1".equals(status)) {//验证码发送成功
                                                // The verify button stays disabled during the
                                                // countdown, and submit becomes usable only once a
                                                // code has been sent.
                                                verifybtn.setEnabled(false);
                                                submitBtn.setEnabled(true);
                                                // Resetting count before startCount matters because
                                                // startCount cancels any earlier timer but does not
                                                // touch count.
                                                count = 30;
                                                startCount();
                                            } else if ("3".equals(status)) {//手机号不存在
                                                showToast("手机号不存在");
                                            } else if ("2".equals(status)) {//手机号存在但发送验证码失败
                                                showToast("手机号存在但发送验证码失败");
                                            }
                                        } catch (Exception e1) {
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

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // No local checks are made on the code or on whether the two passwords match. All
                // four values go to the server as typed.
                Ion.with(FindBackActivity.this)
                        .load(Tools.getServerUrl() + "/phonePassword/retrievePassword.do")
                        .setBodyParameter("mobile_num", String.valueOf(phone.getEditableText()))
                        .setBodyParameter("check_code", String.valueOf(verifycode.getEditableText()))
                        .setBodyParameter("pw", String.valueOf(pw.getEditableText()))
                        .setBodyParameter("re_pw", String.valueOf(pw2.getEditableText()))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                removeProgressDialog();
                                if (result != null) {
                                    try {
                                        // This response reports its outcome under "error_code",
                                        // unlike the verification request, which uses "status".
                                        String status = result.get("error_code").getAsString();
                                        if ("1".equals(status)) {//信息保存成功
                                            showToast("保存成功！");
                                            SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
                                            // Stores the new password text in the private "login"
                                            // preferences under key "pw". commit writes
                                            // synchronously before the screen finishes.
                                            sharedPreferences.edit().putString("pw", pw.getText().toString()).commit();
                                            mContext.finish();
                                        } else if ("0".equals(status)) {//信息保存失败
                                            // On "0" the server's own "error_msg" text is shown.
                                            // If that key is missing, the exception is caught
                                            // below.
                                            showToast(result.get("error_msg").getAsString());

                                        }else{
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
                        });


            }
        });


    }

    /**
     * Nothing to load; all state comes from user input and server responses.
     */
    @Override
    public void initData() {


    }


}
