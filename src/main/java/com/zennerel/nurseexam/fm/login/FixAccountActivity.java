/*
 * Runs the account-maintenance screen, where a user edits name, ID number, phone and QQ and picks
 * sex and education level. onCreate builds the title bar, then calls initView, initEvent and
 * initData. initData copies user, card and school identifiers and a cookie string from the
 * launching Intent. The picker dialogs store codes in mSex and mEdu, and the save button posts
 * every field with that cookie as a Cookie header. A reply containing "flag" closes the screen,
 * and a "state" of "error" shows a failure toast. Tapping a row of infoList opens
 * ModifyCardActivity with the card, user and school identifiers. The inner adapter inflates
 * account-info rows using a cached view holder.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.List;

public class FixAccountActivity extends SmartActivity implements IInit{

    private EditText name,idcard,phone,qq;
    private TextView sex,edu;
    private RelativeLayout sexLayout,eduLayout;
    private ListView infoList;
    private Button saveBtn;

    /**
     * Filled from Intent extras in initData; strCK is sent verbatim as the Cookie header when
     * saving.
     */
    private String strUserId,strUserType,strCardNum,strCardId,strSchoolId,strCK;
    /**
     * Codes sent to the server for sex and education. They stay null until the user picks from the
     * matching dialog.
     */
    private String mSex,mEdu;

    private List<FixAccountEntity> mFixAccountArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_fix_account);
        /** --------------------------------------------ActionBar-----------------------------------------*/
        SmartTitleBar mAbTitleBar = this.getTitleBar();

        mAbTitleBar.setTitleText("维护信息");

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(false);

        // initData runs after initEvent, but the listeners read the Intent-derived fields only
        // when clicked, by which time they are set.
        initView();
        initEvent();
        initData();

    }

    @Override
    public void initView() {
        name = (EditText) findViewById(R.id.name);
        idcard = (EditText) findViewById(R.id.idcard);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        sex = (TextView) findViewById(R.id.sex);
        phone = (EditText) findViewById(R.id.phone);
        qq = (EditText) findViewById(R.id.qq);
        eduLayout = (RelativeLayout) findViewById(R.id.eduLayout);
        edu = (TextView) findViewById(R.id.edu);
        infoList = (ListView) findViewById(R.id.infoList);
        saveBtn = (Button) findViewById(R.id.saveBtn);
    }

    @Override
    public void initEvent() {
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FixAccountActivity.this);
                builder.setTitle("选择性别");
                final String[] sexs = {"男","女"};
                builder.setItems(sexs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sex.setText(sexs[i]);
                        // The stored code is the list index: "男" gives "0" and "女" gives "1".
                        mSex = String.valueOf(i);
                    }
                });
                builder.show();
            }
        });
        eduLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FixAccountActivity.this);
                builder.setTitle("选择学历");
                final String[] edus = {"高中","专科","大专","本科","硕士","博士"};
                // Parallel to edus by position, so picking "本科" at index 3 stores "4".
                final String[] indexs = {"1","2","3","4","5","6"};
                builder.setItems(edus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mEdu = String.valueOf(indexs[i]);
                        edu.setText(edus[i]);
                    }
                });
                builder.show();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                Ion.with(FixAccountActivity.this)
                        .load(Tools.getServerUrl()+"/phoneloginservice/SavemaintainUserInfo.do")
                        .setHeader("Cookie",strCK)
                        .setBodyParameter("education_type",mEdu)
                        .setBodyParameter("identity_card",idcard.getText().toString())
                        .setBodyParameter("mobile_num",phone.getText().toString())
                        .setBodyParameter("qq",qq.getText().toString())
                        .setBodyParameter("sex",mSex)
                        .setBodyParameter("user_id",strUserId)
                        .setBodyParameter("user_name",name.getText().toString())
                        .setBodyParameter("user_type",strUserType)
                        .asJsonObject()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(Exception e, Response<JsonObject> result) {
                                removeProgressDialog();
                                if (result != null) {
                                    System.out.println("result:"+result.getResult());
                                    try {
                                        // Any value under "flag" closes the screen; its content is
                                        // not checked.
                                        if(result.getResult().has("flag")){
                                            String status = result.getResult().get("flag").getAsString();
                                            finish();
                                        }else if(result.getResult().has("state")){
                                            String state = result.getResult().get("state").getAsString();
                                            if("error".equals(state)){
                                                showToast("保存失败");
                                            }
                                        }


                                    } catch (Exception e1) {
                                        // A null body or a non-string value ends up here and is
                                        // only printed.
                                        e1.printStackTrace();
                                    }

                                }else{
                                    showToast("网络连接失败");
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

        infoList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row opens the same screen with the same identifiers; the tapped position i
                // is not used.
                Intent intent = new Intent(FixAccountActivity.this,ModifyCardActivity.class);
                intent.putExtra("cardNum",strCardNum);
                intent.putExtra("card_id",strCardId);
                intent.putExtra("user_id",strUserId);
                intent.putExtra("school_id",strSchoolId);
                // A negative request code means Android returns no result for this launch, so
                // onActivityResult is not invoked for it.
                startActivityForResult(intent,-1);
            }
        });
    }

    /**
     * Overridden with an empty body and no call to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void initData() {
        // Any extra absent from the Intent leaves its field null, and that null is passed on in
        // later requests and extras.
        Intent intent = getIntent();
        strCardNum = intent.getStringExtra("cardNum");
        strCK = intent.getStringExtra("ck");
        strUserId = intent.getStringExtra("user_id");
        strUserType = intent.getStringExtra("user_type");
        strCardId = intent.getStringExtra("card_id");
        strSchoolId = intent.getStringExtra("school_id");

    }

    /**
     * Relies on BaseListAdapter for mInflater and for storing the list it was given.
     */
    private class FixAccountAdapter extends BaseListAdapter<FixAccountEntity>{

        private List<FixAccountEntity> mArrayList;
        private GirdHolder holder;

        public FixAccountAdapter(Context context, List<FixAccountEntity> list) {
            super(context, list);
            mArrayList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // View-holder pattern: a new row is inflated once and its child views are cached in a
            // tag, and a recycled row reuses the tag instead of calling findViewById again.
            if (convertView == null) {
                // Inflating with a null parent means the row's root layout parameters are not
                // applied from the list.
                convertView = mInflater.inflate(R.layout.list_item_account_info, null);
                holder = new GirdHolder();
                holder.cardNum = (TextView) convertView.findViewById(R.id.cardNum);
                holder.school = (TextView) convertView.findViewById(R.id.school);
                holder.cls = (TextView) convertView.findViewById(R.id.cls);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.infoCode = (TextView) convertView.findViewById(R.id.infoCode);
                holder.infoStatus = (TextView) convertView.findViewById(R.id.infoStatus);

                convertView.setTag(holder);
            } else {
                holder = (GirdHolder) convertView.getTag();
            }



            // Returns either the freshly inflated row or the recycled one passed in.
            return convertView;
        }

        /**
         * Holds one reference per TextView in list_item_account_info so recycled rows skip the
         * lookups.
         */
        private class GirdHolder {

            TextView cardNum;
            TextView school;
            TextView cls;
            TextView money;
            TextView infoCode;
            TextView infoStatus;
        }
    }
    /**
     * Each field matches one holder TextView by name, so each entity holds the text for one row.
     */
    private class FixAccountEntity{

        String cardNum;
        String school;
        String cls;
        String money;
        String infoCode;
        String infoStatus;

    }
}
