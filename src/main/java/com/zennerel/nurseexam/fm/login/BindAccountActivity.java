/*
 * Runs the screen where a card holder either registers a new account (tab 0) or links an existing
 * account (tab 1) to the card. initData reads three intent extras: the card number, the server's
 * JSON reply under "result", and a cookie string. From the reply it takes the major list, card id,
 * school rule, role, unit and user type. Picker dialogs and server lookups fill mSex, mEdu,
 * mMajor, mSchool and strUnitId. Both save paths send these with the typed fields to
 * SaveCardbinding.do under the cookie in strCK. After a successful save, login1 signs in, loads
 * the AppUser resources, stores the user id and opens MainActivity. onCreate must call initView
 * before initEvent and initData, because both read the view fields initView sets.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IInit, whose three init methods onCreate calls in a fixed order. All state lives in
 * the fields below and is shared by the UI listeners and the Ion callbacks, which run back on the
 * UI thread.
 */
public class BindAccountActivity extends SmartActivity implements IInit {
    // 第一个TAB
    private Button unbindTab; // 第一个TAB中的未绑定用户TAB
    private Button bindTab; // 第一个TAB中的已绑定用户TAB

    private ScrollView unbindScrollView; // 未绑定用户 scrollview
    private TextView carNum; // 未绑定用户--诺问卡子号
    private EditText un; // 未绑定用户--帐 号
    private EditText pw; // 未绑定用户--密 码
    private EditText pw2; // 未绑定用户--重复密
    private EditText name; // 未绑定用户--姓 名
    private EditText idcard; // 未绑定用户--身份证号
    private RelativeLayout sexLayout; // 未绑定用户--性别布局
    private TextView sex; // 未绑定用户--性 别
    private EditText phone; // 未绑定用户--手机号码
    private Button verifybtn; // 未绑定用户--申请验证码按钮
    private EditText verifyCode; // 未绑定用户--输入验证码
    private EditText qq; // 未绑定用户--QQ
    private RelativeLayout eduLayout; // 未绑定用户--学历布局
    private TextView edu; // 未绑定用户-- 学 历
    private RelativeLayout subLayout; // 未绑定用户--专业布局
    private TextView sub; // 未绑定用户-- 专 业
    private RelativeLayout schoolLayout; // 未绑定用户--学校布局
    private TextView school; // 未绑定用户-- 学 校
    private RelativeLayout clsLayout; // 未绑定用户--班级布局
    private TextView cls; // 未绑定用户-- 班 级
    private Button tab1SaveBtn; // 未绑定用户--保存按钮（Tab1）

    private ScrollView bindScrollView; // 以绑定用户 scrollview
    private EditText bindun; // 以绑定用户-- 帐 号
    private EditText bindpw; // 以绑定用户-- 密 码
    private RelativeLayout subLayout2; // 以绑定用户--专业布局
    private TextView sub2; // 以绑定用户-- 专 业
    private RelativeLayout schoolLayout2; // 以绑定用户--学校布局
    private TextView school2; // 以绑定用户-- 学 校
    private RelativeLayout clsLayout2; // 以绑定用户--班级布局
    private TextView cls2; // 以绑定用户-- 班 级
    private Button tab2SaveBtn; // 以绑定用户--保存按钮（Tab2）

    /**
     * Its value also goes to the server as binding_type. Every picker callback reads it to decide
     * whether to write into the tab-0 labels (sex, sub, school, cls) or the tab-1 labels (sub2,
     * school2, cls2).
     */
    private int mTabIndex; // 0 表示第一个TAB,1 表示第二个TAB

    /**
     * initData fills these from the intent. strResult is the raw reply text, and the other ids are
     * parsed out of it. strUnitId starts as the reply's unit_id and is later replaced by a class
     * pick, the bound-account lookup, or null when a new school is chosen. Its current value is
     * sent as unit_id.
     */
    private String strResult, strCardNum, strCardId, strRoleId, strUnitId, strUserType;

    /**
     * Set once in initData from the reply's majorlist. subClicked rebuilds the two parallel arrays
     * below from it on every open, so index which in the dialog maps to both the id and the label.
     */
    private JSONArray majorlist; // 专业列表对象
    private String[] majorKeys; // 专业列表
    private String[] majorValues; // 专业列表

    /**
     * Holds the picked item's index as text, not the label: "0" for the first choice and "1" for
     * the second.
     */
    private String mSex; // 性别
    /**
     * Holds a code from "1" to "6" taken from the position in the education list, not the shown
     * text.
     */
    private String mEdu; // 学历
    private String mMajor; // 专业
    /**
     * Taken from the card info's school_id, or "" when that key is absent. Both save paths send it
     * as school_id, whatever school is picked.
     */
    private String mSchool_id;
    /**
     * The id of the picked school. clsClicked refuses to load classes while it is null. The save
     * paths send it as join_school_id only when strSchoolMust is "1".
     */
    private String mSchool; // 学校
    /**
     * When schKeys is null, schoolClicked fetches the full grouped list from the server. When it
     * is set (only by the bound-account lookup, with one entry), schoolClicked shows that cached
     * entry instead. Both tab buttons reset these arrays to null.
     */
    private String[] schKeys; // 学校列表
    private String[] schValues; // 学校列表
    /**
     * Parallel id and name arrays for the class dialog. They are rebuilt on each clsClicked reply,
     * or set to one entry by the bound-account lookup.
     */
    private String[] clsKeys; // 班级列表
    private String[] clsValues; // 班级列表

    /**
     * strSchoolMust "1" makes school and class required and sends join_school_id. "0" hides the
     * four school and class rows. strCK is the Cookie header value sent on the check, SMS, lookup
     * and save requests.
     */
    private String mSessionId, strSchoolMust, strCK;

    /**
     * True once the bound-account lookup returns a class. While true, taps on the tab-1 school and
     * class rows are ignored, so the looked-up values stay fixed.
     */
    private boolean isHasUnit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setAbContentView comes from SmartActivity and places the layout under that class's title
        // bar, which the next lines configure.
        setAbContentView(R.layout.activity_bind_account);

        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("绑定用户");

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(false);

        // This order matters: initEvent attaches listeners to views that initView finds, and
        // initData writes into carNum and hides rows found by initView.
        initView();
        initEvent();
        initData();

    }

    @Override
    public void initView() {

        unbindTab = (Button) findViewById(R.id.unbindTab);
        // Marks the first tab as selected at start, which matches the mTabIndex of 0 set in
        // initData.
        unbindTab.setTextColor(Color.BLUE);
        bindTab = (Button) findViewById(R.id.bindTab);
        unbindScrollView = (ScrollView) findViewById(R.id.unbindScrollView);
        carNum = (TextView) findViewById(R.id.carNum);
        un = (EditText) findViewById(R.id.un);
        pw = (EditText) findViewById(R.id.pw);
        pw2 = (EditText) findViewById(R.id.pw2);
        name = (EditText) findViewById(R.id.name);
        idcard = (EditText) findViewById(R.id.idcard);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        sex = (TextView) findViewById(R.id.sex);
        phone = (EditText) findViewById(R.id.phone);
        verifybtn = (Button) findViewById(R.id.verifybtn);
        verifyCode = (EditText) findViewById(R.id.verifyCode);
        qq = (EditText) findViewById(R.id.qq);
        eduLayout = (RelativeLayout) findViewById(R.id.eduLayout);
        edu = (TextView) findViewById(R.id.edu);
        subLayout = (RelativeLayout) findViewById(R.id.subLayout);
        sub = (TextView) findViewById(R.id.sub);
        schoolLayout = (RelativeLayout) findViewById(R.id.schoolLayout);
        school = (TextView) findViewById(R.id.school);
        clsLayout = (RelativeLayout) findViewById(R.id.clsLayout);
        cls = (TextView) findViewById(R.id.cls);
        bindScrollView = (ScrollView) findViewById(R.id.bindScrollView);
        bindun = (EditText) findViewById(R.id.bindun);
        bindpw = (EditText) findViewById(R.id.bindpw);
        subLayout2 = (RelativeLayout) findViewById(R.id.subLayout2);
        sub2 = (TextView) findViewById(R.id.sub2);
        schoolLayout2 = (RelativeLayout) findViewById(R.id.schoolLayout2);
        school2 = (TextView) findViewById(R.id.school2);
        clsLayout2 = (RelativeLayout) findViewById(R.id.clsLayout2);
        cls2 = (TextView) findViewById(R.id.cls2);
        tab1SaveBtn = (Button) findViewById(R.id.tab1SaveBtn);
        tab2SaveBtn = (Button) findViewById(R.id.tab2SaveBtn);
    }

    @Override
    public void initEvent() {
        // When the account field on tab 1 loses focus, bindpw becomes focusable again. The tab-1
        // major row turns that focusability off before opening its dialog.
        bindun.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    bindpw.setFocusable(true);
                }
            }
        });

        // Each time the tab-1 password field loses focus, a new lookup sends the typed account and
        // password. It asks whether that account already has a school and class. Nothing checks
        // that the fields are filled before sending.
        bindpw.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus == false) {
                    showProgressDialog();
                    Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/querySchoolAndClass.do").setHeader("Cookie", strCK)
                            .setBodyParameter("relationName", bindun.getText().toString()).setBodyParameter("relationPassword", bindpw.getText().toString()).asJsonObject().withResponse()
                            .setCallback(new FutureCallback<Response<JsonObject>>() {
                                @Override
                                public void onCompleted(Exception e, Response<JsonObject> result) {
                                    removeProgressDialog();

                                    // A reply carrying class_id means the account already sits in
                                    // a class. For example, class_id "12", class_name "A",
                                    // school_id "3" and school_name "B" give schKeys ["3"],
                                    // clsKeys ["12"], mSchool "3" and strUnitId "12". The labels
                                    // show "B" and "A", and isHasUnit locks both rows. A reply
                                    // without class_id changes none of these.
                                    if (result != null && result.getResult() != null) {
                                        if (result.getResult().get("class_id") != null) {
                                            isHasUnit = true;
                                            String class_id = result.getResult().get("class_id").getAsString();
                                            String class_name = result.getResult().get("class_name").getAsString();
                                            String school_id = result.getResult().get("school_id").getAsString();
                                            String school_name = result.getResult().get("school_name").getAsString();
                                            schKeys = new String[1];
                                            schValues = new String[1];
                                            schKeys[0] = school_id;
                                            schValues[0] = school_name;
                                            clsKeys = new String[1];
                                            clsValues = new String[1];
                                            clsKeys[0] = class_id;
                                            clsValues[0] = class_name;
                                            school2.setText(school_name);
                                            cls2.setText(class_name);
                                            mSchool = school_id;
                                            strUnitId = class_id;
                                        }
                                    } else {
                                        // Reset to false only when no readable reply arrives.
                                        isHasUnit = false;
                                    }
                                }
                            });
                }
            }
        });

        // Switches to the registration tab. Clearing the four arrays drops any single school or
        // class cached by the bound-account lookup, so the next school tap fetches the full list
        // again.
        unbindTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                unbindScrollView.setVisibility(View.VISIBLE);
                bindScrollView.setVisibility(View.INVISIBLE);
                unbindTab.setTextColor(Color.BLUE);
                bindTab.setTextColor(Color.BLACK);
                mTabIndex = 0;
                schKeys = null;
                schValues = null;
                clsKeys = null;
                clsValues = null;
            }
        });

        // Switches to the bind-existing-account tab. It clears the cached school and class arrays
        // for the same reason as the other tab button.
        bindTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                unbindScrollView.setVisibility(View.INVISIBLE);
                bindScrollView.setVisibility(View.VISIBLE);
                unbindTab.setTextColor(Color.BLACK);
                bindTab.setTextColor(Color.BLUE);
                mTabIndex = 1;
                schKeys = null;
                schValues = null;
                clsKeys = null;
                clsValues = null;
            }
        });

        sexLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
                builder.setTitle("选择性别");
                // The position chosen here becomes mSex. For example, tapping the second name
                // gives which = 1, so mSex is "1", while the label shows the name itself.
                final String[] sexs = new String[]{"男", "女"};
                builder.setItems(sexs, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex.setText(sexs[which]);
                        mSex = String.valueOf(which);
                    }
                });
                builder.show();
            }
        });

        // The name and phone checks run before any request, in order: name present, last character
        // Chinese, phone present. The first one that fails shows a toast and stops.
        verifybtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (name.getText().length() == 0) {
                    showToast("请输入姓名");
                    return;
                }

                if (!isChineseCharacter(name.getText().toString())) {
                    showToast("姓名必须输入中文");
                    return;
                }


                if (phone.getText().length() == 0) {
                    showToast("请输入手机号");
                    return;
                }

                showProgressDialog();
                // Sends the name and phone to the SMS endpoint under the current cookie. The code
                // typed back later goes to the save call as check_code.
                Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phonePassword/shortmessagesend.do").setHeader("Cookie", strCK).setBodyParameter("username", name.getText().toString())
                        .setBodyParameter("mobile_num", phone.getText().toString()).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        removeProgressDialog();
                        // The Cookie header is read back from the request that was sent, not from
                        // the response, and stored in strCK. Later saves then carry the same value
                        // the SMS request used.
                        if (result != null) {
                            System.out.println(result.getRequest().toString());
                            Header[] hders = result.getRequest().getHeaders().toHeaderArray();
                            for (int i = 0; i < hders.length; i++) {
                                Header h = hders[i];
                                System.out.println("name ===" + h.getName());
                                if (h.getName().equals("Cookie")) {
                                    strCK = h.getValue();
                                }
                            }
                            System.out.println("result:" + result.getResult());
                            try {
                                // Status "1", "2" and "3" map to fixed messages, and any other
                                // status shows the reply's error_msg. A reply with no status, or
                                // with no error_msg in that last case, throws into the catch and
                                // shows nothing.
                                String status = result.getResult().get("status").getAsString();

                                if ("1".equals(status)) {
                                    showToast("发送成功！");
                                } else if ("2".equals(status)) {
                                    showToast("发送失败！");
                                } else if ("3".equals(status)) {
                                    showToast("手机号码已经存在！");
                                } else {
                                    showToast(result.getResult().get("error_msg").getAsString());
                                }

                            } catch (Exception e2) {
                                e2.printStackTrace();

                            }
                        } else {
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        eduLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
                builder.setTitle("选择学历");
                final String[] edus = new String[]{"高中", "专科", "大专", "本科", "硕士", "博士"};
                // Parallel to edus: position which picks both the label and its code. For example,
                // choosing the fourth entry (which = 3) sets mEdu to "4".
                final String[] indexs = new String[]{"1", "2", "3", "4", "5", "6"}; // 学历列表

                builder.setItems(edus, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEdu = String.valueOf(indexs[which]);
                        edu.setText(edus[which]);
                    }
                });
                builder.show();
            }
        });

        subLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                subClicked();
            }
        });

        schoolLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                schoolClicked();
            }
        });

        clsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clsClicked();
            }
        });

        // Before opening the shared major dialog from tab 1, bindpw is made non-focusable. It
        // stays that way until bindun loses focus, whose listener turns it back on.
        subLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bindpw.setFocusable(false);
                subClicked();
            }
        });

        schoolLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While isHasUnit is true, the school on tab 1 came from the account lookup, so
                // the tap does nothing.
                if (isHasUnit == false) {
                    schoolClicked();
                }
            }
        });

        clsLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isHasUnit == false) {
                    clsClicked();
                }
            }
        });

        // Checks run strictly in this order, and the first one that fails shows its toast and
        // returns. The account must be non-empty and not all digits. The password must be
        // non-empty and equal to the repeat. The name must be present with a Chinese last
        // character. ID card, sex, phone, code, QQ, education and major must be present. School
        // and class are also required when strSchoolMust is "1".
        tab1SaveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (un.getText().length() == 0) {
                    showToast("请输入帐号");
                    return;
                }
                // validateInput returns true for an all-digit account. For example, "12345" is
                // rejected while "nurse1" passes.
                if (validateInput(un.getText().toString(), "^[0-9]*$")) {
                    showToast("账号不能为全数字");
                    return;
                }
                if (pw.getText().length() == 0) {
                    showToast("请输入密码");
                    return;
                }
                // Both password fields must be non-empty and equal. Otherwise only the mismatch
                // toast at the end is shown, and none of the later checks run.
                if (pw.getText().length() > 0 && pw2.getText().length() > 0 && pw.getText().toString().equals(pw2.getText().toString())) {
                    if (name.getText().length() == 0) {
                        showToast("请输入姓名");
                        return;
                    }
                    if (!isChineseCharacter(name.getText().toString())) {
                        showToast("姓名必须输入中文");
                        return;
                    }
                    if (idcard.getText().length() == 0) {
                        showToast("请填写身份证号");
                        return;
                    }
                    // Tests the label text, not mSex. The label is only set by the sex dialog,
                    // which sets mSex together with it.
                    if (sex.getText().length() == 0) {
                        showToast("请选择性别");
                        return;
                    }
                    if (phone.getText().length() == 0) {
                        showToast("请输入手机号");
                        return;
                    }
                    if (verifyCode.getText().length() == 0) {
                        showToast("请填写验证码");
                        return;
                    }
                    if (qq.getText().length() == 0) {
                        showToast("请填写QQ号码");
                        return;
                    }
                    if (edu.getText().length() == 0) {
                        showToast("请选择学历");
                        return;
                    }

                    if (sub.getText().length() == 0) {
                        showToast("请选择专业");
                        return;
                    }

                    if (strSchoolMust.equals("1")) {
                        if (school.getText().length() == 0) {
                            showToast("请选择学校");
                            return;
                        }
                        if (cls.getText().length() == 0) {
                            showToast("请选择班级");
                            return;
                        }
                    }


                    // 先检查登录名、手机、QQ、身份证是否已被占用
                    showProgressDialog();

                    // Asks the server whether the login name, QQ, ID card or mobile number is
                    // already taken, under the current cookie. The save only happens if this check
                    // passes.
                    Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/CheckuserInfo.do")
                            .setHeader("Cookie", strCK).setBodyParameter("loginname", un.getText().toString())
                            .setBodyParameter("qq", qq.getText().toString()).setBodyParameter("idcard", idcard.getText().toString())
                            .setBodyParameter("mobil", phone.getText().toString()).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {

                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            removeProgressDialog();
                            if (result == null || result.getResult() == null) {
                                showToast("网络连接失败");
                                return;
                            }
                            // Each *data field is empty when free. The checks run in the order
                            // login name, mobile, QQ, ID card, so only the first clash is
                            // reported. The ID card clash shows the server's own text. A reply
                            // missing any of the four keys throws here, since getAsString is
                            // called unconditionally.
                            boolean checkFlag = true;
                            String loginnamedata = result.getResult().get("loginnamedata").getAsString();
                            String mobildata = result.getResult().get("mobildata").getAsString();
                            String qqdata = result.getResult().get("qqdata").getAsString();
                            String idcarddata = result.getResult().get("idcarddata").getAsString();
                            if (!loginnamedata.equals("")) {
                                showToast("登录名已经存在");
                                checkFlag = false;

                            } else if (!mobildata.equals("")) {
                                showToast("电话号码已经存在");
                                checkFlag = false;
                            } else if (!qqdata.equals("")) {
                                showToast("QQ号码已经存在");
                                checkFlag = false;
                            } else if (!idcarddata.equals("")) {
                                showToast(idcarddata);
                                checkFlag = false;
                            }

                            // Registration goes on only when all four fields came back empty.
                            if (checkFlag == true) {
                                saveBindingData();
                            }

                        }
                    });

                } else {
                    showToast("两次输入的密码不一致");
                }
            }
        });

        // Tab 1 checks the account, the all-digit rule, the password and the major. It also checks
        // school and class when strSchoolMust is "1". No second password or personal fields are
        // needed, because the account already exists.
        tab2SaveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (bindun.getText().length() == 0) {
                    showToast("请输入帐号");
                    return;
                }
                if (validateInput(bindun.getText().toString(), "^[0-9]*$")) {
                    showToast("账号不能为全数字");
                    return;
                }
                if (bindpw.getText().length() == 0) {
                    showToast("请输入密码");
                    return;
                }

                if (sub2.getText().length() == 0) {
                    showToast("请选择专业");
                    return;
                }

                if (strSchoolMust.equals("1")) {
                    if (school2.getText().length() == 0) {
                        showToast("请选择学校");
                        return;
                    }
                    if (cls2.getText().length() == 0) {
                        showToast("请选择班级");
                        return;
                    }
                }

                // Builds the same payload shape as saveBindingData. Here the new-account fields
                // are blank and relation_name and relation_password carry the existing account.
                // binding_type is mTabIndex as text.
                JSONObject infoObj = new JSONObject();

                try {
                    infoObj.put("binding_type", String.valueOf(mTabIndex));
                    infoObj.put("user_type", strUserType);
                    infoObj.put("logname", "");
                    infoObj.put("pw", "");
                    infoObj.put("relation_name", bindun.getText().toString());
                    infoObj.put("relation_password", bindpw.getText().toString());
                    infoObj.put("card_id", strCardId);
                    infoObj.put("major_id", mMajor);
                    infoObj.put("mobile_num", "");
                    infoObj.put("user_name", "");
                    infoObj.put("sex",  "");
                    infoObj.put("identity_card", "");
                    infoObj.put("education_type", "");
                    infoObj.put("check_code", "");
                    infoObj.put("qq", "");
                    infoObj.put("role_id", strRoleId);
                    infoObj.put("school_must", strSchoolMust);
                    infoObj.put("examTypeIds", "");

                    // join_school_id carries the picked school only when a school is required.
                    // Otherwise it is sent as "". school_id is always the card's own value from
                    // initData.
                    if (strSchoolMust.equals("1")) {
                        infoObj.put("join_school_id", mSchool);
                        infoObj.put("school_id", mSchool_id);
                    } else {
                        infoObj.put("join_school_id", "");
                        infoObj.put("school_id", mSchool_id);
                    }
                    infoObj.put("unit_id", strUnitId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                showProgressDialog();
                // This request does not use withResponse, so unlike the other posts it does not
                // refresh strCK from the sent headers.
                Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/SaveCardbinding.do").setHeader("Cookie", strCK).setBodyParameter("param", infoObj.toString())
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        removeProgressDialog();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                // flag "0", "error" and "2" are failures with fixed messages. Any
                                // other flag counts as success and logs in with the tab-1
                                // credentials. A reply with state "error" shows a failure. A reply
                                // with neither key shows nothing.
                                if (result.has("flag")) {
                                    String flag = result.get("flag").getAsString();
                                    if ("0".equals(flag)) {
                                        showToast("帐号不存在");
                                    } else if ("error".equals(flag)) {
                                        showToast("保存失败");
                                    } else if ("2".equals(flag)) {
                                        showToast("手机验证不成功");
                                    } else {
                                        showToast("保存成功");
                                        String userName = bindun.getText().toString();
                                        String password = bindpw.getText().toString();
                                        login1(userName, password);
                                    }
                                } else if (result.has("state")) {
                                    String state = result.get("state").getAsString();

                                    if ("error".equals(state)) {
                                        showToast("保存失败");
                                    }
                                }

                            } catch (Exception e2) {
                                e2.printStackTrace();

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
     * Loads the classes of the chosen school from SelClass.do, without the Cookie header, and
     * shows them in a list dialog. The chosen class label goes to the current tab and its id to
     * strUnitId. With no school chosen, it only shows a toast.
     */
    private void clsClicked() {
        if (mSchool != null) {
            showProgressDialog();
            Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/SelClass.do").setBodyParameter("schoolid", mSchool).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject reply) {
                            removeProgressDialog();
                            if (reply != null) {
                                // The data array's unit_id and unit_name fill parallel arrays, so
                                // the dialog index maps straight to the id. For example, picking
                                // the second row sets strUnitId to clsKeys[1].
                                JsonArray result = reply.getAsJsonArray("data");
                                clsKeys = new String[result.size()];
                                clsValues = new String[result.size()];

                                System.out.println("result:" + result);
                                try {
                                    for (int i = 0; i < result.size(); i++) {
                                        JsonObject ob = result.get(i).getAsJsonObject();
                                        clsKeys[i] = ob.get("unit_id").getAsString();
                                        clsValues[i] = ob.get("unit_name").getAsString();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
                                    builder.setTitle("选择班级");
                                    builder.setItems(clsValues, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {


                                            if (mTabIndex == 0) {
                                                cls.setText(String.valueOf(clsValues[which]));
                                            } else {
                                                cls2.setText(String.valueOf(clsValues[which]));
                                            }

                                            strUnitId = clsKeys[which];
                                        }
                                    });
                                    builder.show();

                                } catch (Exception e2) {
                                    e2.printStackTrace();

                                }
                            } else {
                                showToast("网络连接失败");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            showToast("请选择学校");
        }

    }

    /**
     * Rebuilds the major arrays from majorlist on every call. An entry missing major_id or
     * major_name leaves null at that index in both arrays. If majorlist is null, the arrays keep
     * their previous contents.
     */
    private void subClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
        builder.setTitle("选择专业");
        if (majorlist != null) {
            majorKeys = new String[majorlist.length()];
            majorValues = new String[majorlist.length()];
            for (int i = 0; i < majorlist.length(); i++) {
                JSONObject ob;
                try {
                    ob = majorlist.getJSONObject(i);
                    if (ob.has("major_id") && ob.has("major_name")) {
                        majorKeys[i] = ob.getString("major_id");
                        majorValues[i] = ob.getString("major_name");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        builder.setItems(majorValues, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTabIndex == 0) {
                    sub.setText(String.valueOf(majorValues[which]));
                } else {
                    sub2.setText(String.valueOf(majorValues[which]));
                }
                // Either tab's choice ends up in the one shared mMajor, which both save paths send
                // as major_id.
                mMajor = majorKeys[which];
            }
        });
        builder.show();
    }

    /**
     * With no cached school list, it fetches the full list from SelSchool2.do, grouped by
     * province, and shows it in SchoolChooseDialog. Otherwise it shows the cached one-entry list
     * in a plain dialog.
     */
    private void schoolClicked() {
        if (schKeys == null) {
            // 请求学校
            showProgressDialog();
            Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/SelSchool2.do").asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject reply) {
                    removeProgressDialog();
                    if (reply != null) {
                        JsonArray result = reply.getAsJsonArray("data");
                        System.out.println("result:" + result);
                        try {

                            // Each data item is a province: its unit_name goes into provinceList,
                            // and its list of schools becomes one inner list at the same index i.
                            // Each school is reduced to a JSONObject holding school_name and
                            // school_id, which the dialog's listener gets back from the tapped
                            // view's tag.
                            ArrayList<String> provinceList = new ArrayList<String>();
                            ArrayList<ArrayList<JSONObject>> schoolList = new ArrayList<ArrayList<JSONObject>>();
                            for (int i = 0; i < result.size(); i++) {
                                JsonObject ob = result.get(i).getAsJsonObject();
                                JsonArray schoolArray = ob.get("list").getAsJsonArray();
                                ArrayList<JSONObject> childList = new ArrayList<JSONObject>();
                                for (int j = 0; j < schoolArray.size(); j++) {
                                    JsonObject schoolObj = schoolArray.get(j).getAsJsonObject();
                                    String schoolName = schoolObj.get("unit_name").getAsString();
                                    String schoolId = schoolObj.get("unit_id").getAsString();
                                    JSONObject object = new JSONObject();
                                    object.put("school_name", schoolName);
                                    object.put("school_id", schoolId);
                                    childList.add(object);
                                }
                                schoolList.add(childList);
                                String provinceName = ob.get("unit_name").getAsString();
                                provinceList.add(provinceName);
                            }
                            final SchoolChooseDialog dialog = new SchoolChooseDialog(BindAccountActivity.this);
                            dialog.setProvinceList(provinceList);
                            dialog.setSchoolList(schoolList);
                            dialog.setSchoolListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JSONObject obj = (JSONObject) v.getTag();

                                    // The class label of the current tab is cleared, because a
                                    // class belongs to the previous school.
                                    if (mTabIndex == 0) {
                                        school.setText(obj.optString("school_name"));
                                        cls.setText("");
                                    } else {
                                        school2.setText(obj.optString("school_name"));
                                        cls2.setText("");
                                    }
                                    // A new school clears the earlier class, which is picked again.
                                    strUnitId = null;
                                    mSchool = obj.optString("school_id");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        showToast("网络连接失败");
                        e.printStackTrace();
                    }

                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
            builder.setTitle("选择学校");

            builder.setItems(schValues, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (mTabIndex == 0) {
                        school.setText(String.valueOf(schValues[which]));
                    } else {
                        school2.setText(String.valueOf(schValues[which]));
                    }

                    mSchool = schKeys[which];
                }
            });
            builder.show();
        }

    }

    @Override
    public void initData() {

        // Starts on the registration tab, which matches the blue first tab set in initView.
        mTabIndex = 0;

        Intent i = getIntent();
        strCardNum = i.getStringExtra("cardNum");
        strResult = i.getStringExtra("result");
        strCK = i.getStringExtra("ck");

        // The reply must hold majorlist, cardinfolist (with card_id and school_must), role_id,
        // unit_id and user_type. Any missing key throws, and every field after that point stays
        // null. For example, a cardinfolist without school_id still parses, with mSchool_id set to
        // "".
        try {
            JSONObject obj = new JSONObject(strResult);
            majorlist = obj.getJSONArray("majorlist");
            JSONObject cardinfolist = obj.getJSONObject("cardinfolist");
            strCardId = cardinfolist.getString("card_id");
            strSchoolMust = cardinfolist.getString("school_must");
            if (cardinfolist.has("school_id")) {
                mSchool_id = cardinfolist.getString("school_id");
            } else {
                mSchool_id = "";
            }
            strRoleId = obj.getString("role_id");
            strUnitId = obj.getString("unit_id");
            strUserType = obj.getString("user_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (strCardNum != null) {
            carNum.setText(strCardNum);
        }

        // Only the exact value "0" hides the school and class rows on both tabs. Any other value
        // leaves them visible.
        if (true == strSchoolMust.equals("0")) {
            schoolLayout.setVisibility(View.GONE);
            clsLayout.setVisibility(View.GONE);
            schoolLayout2.setVisibility(View.GONE);
            clsLayout2.setVisibility(View.GONE);
        }

    }

    /**
     * Signs in with the given credentials. isphone is "1", and code and fromurl are empty. The
     * status handling follows the comment below. The Cookie of the sent request is kept in the
     * local ck, which is passed on only when the account still needs activation.
     */
    public void login1(String un1, String pw1) {
        showProgressDialog();

        Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/bus_syrj_security_check").setBodyParameter("loginname", un1)
                .setBodyParameter("password", pw1).setBodyParameter("isphone", "1").setBodyParameter("code", "").setBodyParameter("fromurl", "").asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        removeProgressDialog();
                        if (result != null) {
                            System.out.println(result.getRequest().toString());
                            Header[] hders = result.getRequest().getHeaders().toHeaderArray();
                            String ck = null;
                            for (int i = 0; i < hders.length; i++) {
                                Header h = hders[i];
                                System.out.println("name ===" + h.getName());
                                if (h.getName().equals("Cookie")) {
                                    ck = h.getValue();
                                }
                            }
                            try {
                                String status = result.getResult().get("status").getAsString();

                                //1:可登录,90:用户名或密码错误,91:需要绑定/激活,93:信息维护不全
                                if ("1".equals(status)) {
                                    // 跳转到主页
                                    JSONObject obj = new JSONObject(result.getResult().toString());
                                    // The resources must be parsed before MainActivity starts,
                                    // since they are stored in the AppUser singleton rather than
                                    // passed in the intent. finish removes this screen from the
                                    // back stack.
                                    parseResources(obj);
                                    Intent i = new Intent();
                                    i.setClass(BindAccountActivity.this, MainActivity.class);
                                    String userId = result.getResult().get("userUID").getAsString();
                                    saveUserId(userId);
                                    startActivity(i);
                                    finish();
                                } else if ("90".equals(status)) {
                                    showToast("用户名或密码错误");
                                } else if ("91".equals(status)) {
                                    //跳转到激活页面
                                    Intent i = new Intent();
                                    // Opens a fresh copy of this screen with the new reply and
                                    // cookie. The card number extra is taken from the tab-0
                                    // account field whichever tab triggered the login. This screen
                                    // is not finished.
                                    i.setClass(BindAccountActivity.this, BindAccountActivity.class);
                                    i.putExtra("cardNum", un.getText().toString());
                                    i.putExtra("result", result.getResult().toString());
                                    i.putExtra("ck", ck);


                                    startActivity(i);

                                } else if ("93".equals(status)) {
                                    //提示登录不成功
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
                                    builder.setMessage("您的信息没有维护正确，请去网站进行维护！网站地址www.exam-portal.example");
                                    builder.setTitle("提示");
                                    // Confirming the dialog goes to LoginActivity and finishes
                                    // this screen.
                                    builder.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent i = new Intent();
                                                    i.setClass(BindAccountActivity.this, LoginActivity.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    showToast("登录失败！");
                                }

                            } catch (Exception e2) {
                                e2.printStackTrace();

                            }

                        } else {
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }
                    }

                    // Stores the user id under "uid" in the private "login" preferences. commit
                    // writes the change before returning.
                    private void saveUserId(String userId) {
                        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("uid", userId);
                        editor.commit();
                    }
                });
    }

    /**
     * @param response 解析子资源
     */
    private void parseResources(JSONObject response) {
        // Any exception, such as a missing key, ends parsing at that point. Categories already
        // stored stay on the new Resources object, and later ones keep their defaults.
        try {
            AppUser a = AppUser.getInstance();
            a.setUserUID(response.getString("userUID"));
            // A new Resources object replaces any earlier one, so no category from a previous
            // login carries over.
            a.setR(new AppUser.Resources());
            JSONObject jResources = response.getJSONObject("resources");
            // The index category is not read from the reply. It is always set to two empty
            // strings.
            String[] s = {"", ""};
            a.getR().setIndex(s);
            // getJSONArray throws on a missing key instead of returning null. So a missing myPlan
            // ends parsing here, and the null check guards nothing more than the length test.
            JSONArray jMyPlan = jResources.getJSONArray("myPlan");
            // An empty array skips the setter, leaving that category at the Resources default.
            // Every category below uses the same copy-into-String[] pattern.
            if (jMyPlan != null && jMyPlan.length() > 0) {
                String[] strMyPlan = new String[jMyPlan.length()];
                for (int i = 0; i < jMyPlan.length(); i++) {
                    strMyPlan[i] = jMyPlan.getString(i);
                }
                a.getR().setMyPlan(strMyPlan);
            }
            // A missing myFalseExam key stops parsing here, so message and every later category
            // stay at their defaults.
            JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");

            if (jMyFalseExam != null && jMyFalseExam.length() > 0) {
                String[] strMyFalseExam = new String[jMyFalseExam.length()];
                for (int i = 0; i < jMyFalseExam.length(); i++) {
                    strMyFalseExam[i] = jMyFalseExam.getString(i);
                }
                a.getR().setMyFalseExam(strMyFalseExam);

            }
            JSONArray jMessage = jResources.getJSONArray("message");
            if (jMessage != null && jMessage.length() > 0) {
                String[] strMessage = new String[jMessage.length()];
                for (int i = 0; i < jMessage.length(); i++) {
                    strMessage[i] = jMessage.getString(i);
                }
                a.getR().setMessage(strMessage);

            }
            // For example, a testOnline array of three strings becomes a String[3] in the same
            // order.
            JSONArray jTestOnline = jResources.getJSONArray("testOnline");
            if (jTestOnline != null && jTestOnline.length() > 0) {
                String[] strTestOnline = new String[jTestOnline.length()];
                for (int i = 0; i < jTestOnline.length(); i++) {
                    strTestOnline[i] = jTestOnline.getString(i);
                }
                a.getR().setTestOnline(strTestOnline);

            }
            JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
            if (jWeakKnolodge != null && jWeakKnolodge.length() > 0) {
                String[] strWeakKnolodge = new String[jWeakKnolodge.length()];
                for (int i = 0; i < jWeakKnolodge.length(); i++) {
                    strWeakKnolodge[i] = jWeakKnolodge.getString(i);
                }
                a.getR().setWeakKnolodge(strWeakKnolodge);

            }
            JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
            if (jScoresRank != null && jScoresRank.length() > 0) {
                String[] strScoresRank = new String[jScoresRank.length()];
                for (int i = 0; i < jScoresRank.length(); i++) {
                    strScoresRank[i] = jScoresRank.getString(i);
                }
                a.getR().setScoresRank(strScoresRank);

            }
            // Same pattern for video. Only userInfo is parsed after it.
            JSONArray jVideo = jResources.getJSONArray("video");
            if (jVideo != null && jVideo.length() > 0) {
                String[] strVideo = new String[jVideo.length()];
                for (int i = 0; i < jVideo.length(); i++) {
                    strVideo[i] = jVideo.getString(i);
                }
                a.getR().setVideo(strVideo);

            }
            // The last category. It is reached only if every key before it was present.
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
     * Sends the registration for tab 0. Every personal field goes in, and relation_name and
     * relation_password are left blank. It is called only after CheckuserInfo reports no clash.
     */
    private void saveBindingData() {
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("binding_type", String.valueOf(mTabIndex));
            infoObj.put("user_type", strUserType);
            infoObj.put("logname", un.getText().toString());
            infoObj.put("pw", pw.getText().toString());
            infoObj.put("relation_name", "");
            infoObj.put("relation_password", "");
            infoObj.put("card_id", strCardId);
            infoObj.put("major_id", mMajor);
            infoObj.put("mobile_num", phone.getText().toString());
            infoObj.put("user_name", name.getText().toString());
            // mSex and mEdu carry the codes from the pickers, not the shown labels. For example,
            // this sends "1" for the second sex choice and "4" for the fourth education choice.
            infoObj.put("sex",  mSex);
            infoObj.put("identity_card", idcard.getText().toString());
            infoObj.put("education_type", mEdu);
            infoObj.put("check_code", verifyCode.getText().toString());
            infoObj.put("qq", qq.getText().toString());
            infoObj.put("role_id", strRoleId);
            infoObj.put("school_must", strSchoolMust);
            infoObj.put("examTypeIds", "");
            if (strSchoolMust.equals("1")) {
                infoObj.put("join_school_id", mSchool);
                infoObj.put("school_id", mSchool_id);
            } else {
                infoObj.put("join_school_id", "");
                infoObj.put("school_id", mSchool_id);
            }
            infoObj.put("unit_id", strUnitId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        showProgressDialog();
        // Uses withResponse so that strCK can be refreshed from the sent request's Cookie header,
        // as in the SMS callback.
        Ion.with(BindAccountActivity.this).load(Tools.getServerUrl() + "/phoneloginservice/SaveCardbinding.do").setHeader("Cookie", strCK).setBodyParameter("param", infoObj.toString())
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {

            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                removeProgressDialog();
                if (result != null) {
                    System.out.println(result.getRequest().toString());
                    Header[] hders = result.getRequest().getHeaders().toHeaderArray();
                    for (int i = 0; i < hders.length; i++) {
                        Header h = hders[i];
                        System.out.println("name ===" + h.getName());
                        if (h.getName().equals("Cookie")) {
                            strCK = h.getValue();
                        }
                    }
                    System.out.println("result:" + result.getResult());
                    try {
                        // Same flag and state rules as the tab-1 save, except that flag "2"
                        // reports that this phone differs from the one the code was sent to. On
                        // success it logs in with the new account and password.
                        if (result.getResult().has("flag")) {
                            String flag = result.getResult().get("flag").getAsString();
                            if ("0".equals(flag)) {
                                showToast("帐号不存在");
                            } else if ("error".equals(flag)) {
                                showToast("保存失败");
                            } else if ("2".equals(flag)) {
                                showToast("您输入的手机号与您发送验证码的手机号不一致");
                            } else {
                                showToast("保存成功");
                                String userName = un.getText().toString();
                                String password = pw.getText().toString();
                                login1(userName, password);

                            }
                        } else if (result.getResult().has("state")) {
                            String state = result.getResult().get("state").getAsString();


                            if ("error".equals(state)) {
                                showToast("保存失败");
                            }
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();

                    }
                } else {
                    showToast("网络连接失败");
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * Returns whether the last character falls in 0x4e00 to 0x9fbb, since each pass overwrites
     * flag. For example, "张三" gives true, "张3" gives false, and "3张" gives true. An empty string
     * skips the loop and returns false.
     */
    private boolean isChineseCharacter(String chineseStr) {
        char[] charArray = chineseStr.toCharArray();
        boolean flag = false;
        // 只看最后一个字符是否在汉字范围内
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] >= 0x4e00 && charArray[i] <= 0x9fbb) {
                flag = true;
            } else {
                flag = false;
            }

        }
        return flag;
    }

    /**
     * Shows the same notice as the status-93 branch of login1. On confirm it starts LoginActivity
     * but does not finish this screen.
     */
    private void quitDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您的信息没有维护正确，请去网站进行维护！网站地址:www.exam-portal.example");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent();
                i.setClass(BindAccountActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });
        builder.create().show();
    }


    /**
     * 检验输入的帐号，密码
     *
     * @param input 输入内容
     * @param reg   正则表达式
     * @return true，与正则匹配（验证不通过）。 false，验证通过
     */
    private boolean validateInput(String input, String reg) {
        // The input is trimmed before the pattern is matched, and matches needs the whole string
        // to fit. For example, " 123 " becomes "123" and returns true. An account of only spaces
        // trims to "", which "^[0-9]*$" also matches, so it is rejected as all digits.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(input.trim());
        return matcher.matches();
    }
}
