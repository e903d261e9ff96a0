/*
 * Collects a real name, phone number and SMS verification code, posts them to the server to
 * complete the user's profile, and returns RESULT_OK to the caller on success. The agreement
 * checkbox turns the submit button on and off, and a text link opens AgreementActivity. Requesting
 * a code uses the same endpoint as the contact-change page but sends type 1, and a success starts
 * a 30-step Timer countdown on the resend button that onDestroy cancels. Submission goes through
 * validateInput and then loginNumAndName, whose callback closes the page only when error_code is
 * 0.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zennerel.nurseexam.fm.activation.CardActivationActivity;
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

public class PerfectInformationActivity  extends SmartActivity  implements IInit {


    /**
     * Holds the activity itself so the listeners and the timer thread can show dialogs, start
     * requests and post to the UI thread.
     */
    Activity mContext;
    TextView txtmobile_num;
    TextView txtre_password;
    TextView txtpassword;
    TextView txtidentity_card;
    TextView txtuser_name;
    TextView txtloginname;
    CheckBox cb_agree;
    Button btnpostsms;
    Button btnsbmint;
    SwitchButton sbis_hszy;
    TextView txtqq;
    private EditText txtcheck_code; // 手机验证码
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the resend countdown; set to 30 in the SMS callback and decremented on the
     * timer thread.
     */
    int count;
    private String strCK;
    private TextView txtReadAgreement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_perfect_information);
        mContext = this;
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("完善用户信息");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);
        initView();
        initEvent();
        // initEvent and initData rely on the views that initView finds, so this order has to stay.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reg, menu);
        // Returning true lets the inflated reg menu be displayed.
        return true;
    }

    @Override
    public void initView() {

        txtReadAgreement = (TextView)findViewById(R.id.txtReadAgreement);// 阅读协议
        txtmobile_num = (TextView) findViewById(R.id.txtmobile_num);   // 手机号
        txtloginname = (TextView) findViewById(R.id.txtloginname);         //登录名
        txtuser_name = (TextView) findViewById(R.id.txtuser_name);       //用户姓名
        txtidentity_card = (TextView) findViewById(R.id.txtidentity_card); //身份证号
        txtpassword = (TextView) findViewById(R.id.txtpassword);        // 密码
        txtre_password = (TextView) findViewById(R.id.txtre_password);    //确认密码
        btnpostsms = (Button) findViewById(R.id.btnpostsms);
        btnsbmint = (Button) findViewById(R.id.btnsbmint);
        txtcheck_code = (EditText) findViewById(R.id.txtcheck_code);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);

    }

    @Override
    public void initEvent() {

        //        阅读协议
        txtReadAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mContext, AgreementActivity.class);
                startActivity(i);
            }
        });

        //同意协议
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Submit is enabled only while the agreement box is ticked; unticking disables it
                // again.
                btnsbmint.setEnabled(isChecked);
            }
        });

        //获取手机验证码
        btnpostsms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the phone field; an empty value shows a dialog instead of sending a
                // request.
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

                    // type is 1 here, while the contact-change page sends it empty; username is
                    // always sent empty.
                    Ion.with(mContext).load(Tools.getServerUrl()+"/phonePassword/shortmessagesend.do").
                            setBodyParameter("username", "").
                            setBodyParameter("mobile_num", mobileNum).
                            setBodyParameter("type", "1").
                            asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // Closes the progress dialog first, on both success and
                                    // failure.
                                    removeProgressDialog();
                                    if (result != null) {
                                        System.out.println("result:" + result);
                                        try {
                                            String status = result.get("status").getAsString();
                                            // status 1 stores the returned code as a tag under
                                            // R.id.check_code and starts the countdown from 30.
                                            // Statuses 2 and 3 have fixed toasts, and any other
                                            // status shows error_msg.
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

                                            // A missing status or error_msg field is only printed,
                                            // so no message reaches the user.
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
                // loginNumAndName runs only after name, phone and code all pass validateInput.
                if (validateInput()) {
                    loginNumAndName();
                }
            }
        });
    }
    @Override
    public void initData() {


    }

    /**
     * Posts mobile_num, user_name and check_code only; the password, identity card and login name
     * fields are not sent.
     */
    public void loginNumAndName() {
        showProgressDialog();
        Ion.with(mContext).load(Tools.getServerUrl()+"/phoneNumAndName/loginNumAndName.do").
                setBodyParameter("mobile_num", txtmobile_num.getText().toString()).
                setBodyParameter("user_name", txtuser_name.getText().toString()).
                setBodyParameter("check_code", txtcheck_code.getText().toString()).asJsonObject().withResponse().
                setCallback(new FutureCallback<Response<JsonObject>>() {

                                @Override
                                public void onCompleted(Exception e, Response<JsonObject> result) {

                                    removeProgressDialog();

                                    // Both the response and its parsed body must exist; otherwise
                                    // the network-failure toast shows.
                                    if (result != null && result.getResult() != null) {
                                        try {
                                            String status = result.getResult().get("error_code").getAsString();
                                            // error_code 0 is success: the server message is
                                            // toasted, and an Intent naming CardActivationActivity
                                            // is set as the RESULT_OK data. The page then closes
                                            // without starting that activity itself.
                                            if ("0".equals(status)) {
                                                showToast(result.getResult().get("error_msg").getAsString());
                                                Intent i = new Intent();
                                                i.setClass(mContext, CardActivationActivity.class);
                                                setResult(RESULT_OK, i);
                                                mContext.finish();
                                            } else if ("1".equals(status)) {
                                                showToast(result.getResult().get("error_msg").getAsString());
                                            } else {
                                                // Any other code is treated as an expired session
                                                // and shows the sessionout string.
                                                showToast(R.string.sessionout);
                                            }

                                        } catch (Exception e1) {
                                            // A missing field, such as no error_msg, lands here
                                            // and shows a parameter error toast.
                                            showToast("返回参数异常");
                                            e1.printStackTrace();
                                        }
                                    } else {
                                        showToast("网络连接失败");
                                    }
                                }

                            }

                );
    }


    /**
     * Checks name, then phone, then code, and stops at the first empty field so only one toast
     * shows. The password and identity fields are not checked.
     */
    public boolean validateInput() {

        boolean flag = true;


        if (flag && TextUtils.isEmpty(txtuser_name.getText().toString())){
            showToast("请输入真实姓名姓名");flag=false;}


        if (flag && TextUtils.isEmpty(txtmobile_num.getText().toString())){
            showToast("请输入手机号码");
            flag=false;
        }

        if (flag && TextUtils.isEmpty(txtcheck_code.getText().toString())){
            showToast("请输入验证码");flag=false;}


        return flag;
    }


    /**
     * Runs a tick at once and then every 1000 ms. With count at 30, the ticks for 30 down to 1
     * disable the button and show the seconds. The tick that sees 0 restores 重新获取, enables the
     * button and cancels the timer, after 31 ticks.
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
                    // View changes must happen on the UI thread, so the timer thread posts them
                    // through runOnUiThread.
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
            // Cancelling also keeps later ticks from updating the button of this destroyed
            // activity.
            this.timer.cancel();
        }
        super.onDestroy();
    }







}
