/*
 * Shows one purchasable item passed in the "entity" intent extra, lets the user pick a delivery
 * region, works out the total with any express fee, and posts an order to the server. onCreate
 * reads the item, then initView binds the widgets, initEvent wires the listeners, and initData
 * fills the page and runs setsum. setsum, submit and needsExpressFee all read the quantity text
 * and the region tags stored on sp_area, so the express figure on screen is the one sent with the
 * order. On a successful order PaySelectActivity is started for a result. When onActivityResult
 * sees the success status, it logs in again with saved credentials, refills the AppUser singleton
 * through parseResources and finishes.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.shop.entity.beyEntity;
import com.zennerel.nurseexam.fm.shop.entity.goodsEntity;
import com.zennerel.nurseexam.util.AddressInitTask;
import com.zennerel.nurseexam.util.Util;
import com.general.tools.payhelper.activity.PaySelectActivity;
import com.general.tools.payhelper.bean.PayInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class ShopOrderActivity extends SmartActivity implements IInit {


    /**
     * Holds this activity and is set in onCreate before initData runs. Picasso, the login dialog
     * and the address picker use it as their context.
     */
    private Activity mActivity;


    ImageView img_path;
    TextView txtname;
    TextView txtprice;
    TextView txtsumprice;
    TextView txtexpress_price;
    TextView txtexpress_price1;
    TextView txtfree;
    TextView txtaddress;
    TextView txtusername;
    TextView txtpone;
    TextView txt_identification;
    CheckBox cbx_identification;

    LinearLayout layexpress_price;
    LinearLayout layexpress_price1;
    LinearLayout lay_area;
    LinearLayout lay_identification;


    AmountView amount_view;
    TextView amount_view1;

    TextView sp_area;
    View view1;
    View view2;
    View view3;

    Button btnsbmint;


    /**
     * Item read from the intent in onCreate. loadpage checks it for null, but setsum, submit and
     * validateInput dereference it directly, so the extra must be present.
     */
    private beyEntity beyentity;
    /**
     * Passed to startActivityForResult. onActivityResult acts only when the request code matches
     * and the result code is 1001.
     */
    private  static final int REQUEST_CODE = 1000; //支付请求码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        super.setAbContentView(R.layout.activity_shop_order);

        beyentity= (beyEntity) getIntent().getSerializableExtra("entity");

        // 创建标题栏
        SmartTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("购买");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);

        // mActivity must be assigned before initData, because loadpage hands it to Picasso.with.
        mActivity = this;
        initView();
        initEvent();
        initData();

    }

    @Override
    public void initView() {
        img_path=(ImageView)findViewById(R.id.img_path);
        txtname=(TextView)findViewById(R.id.txtname);
        txtprice=(TextView)findViewById(R.id.txtprice);
        txtsumprice=(TextView)findViewById(R.id.txtsumprice);
        txtexpress_price=(TextView)findViewById(R.id.txtexpress_price);
        txtexpress_price1=(TextView)findViewById(R.id.txtexpress_price1);
        txtfree=(TextView)findViewById(R.id.txtfree);
        txtaddress=(TextView)findViewById(R.id.txtaddress);
        txtusername=(TextView)findViewById(R.id.txtusername);
        txtpone=(TextView)findViewById(R.id.txtpone);
        txt_identification=(TextView)findViewById(R.id.txt_identification);
        cbx_identification=(CheckBox)findViewById(R.id.cbx_identification);

        layexpress_price=(LinearLayout)findViewById(R.id.layexpress_price);
        layexpress_price1=(LinearLayout)findViewById(R.id.layexpress_price1);
        lay_area=(LinearLayout)findViewById(R.id.lay_area);
        lay_identification=(LinearLayout)findViewById(R.id.lay_identification);
        amount_view=(AmountView)findViewById(R.id.amount_view);
        amount_view1=(TextView)findViewById(R.id.amount_view1);
        sp_area = (TextView) findViewById(R.id.sp_area);
        view1=(View)findViewById(R.id.view1);
        view2=(View)findViewById(R.id.view2);
        view3=(View)findViewById(R.id.view3);
        btnsbmint=(Button)findViewById(R.id.btnsbmint);
    }

    @Override
    public void initEvent() {

        // Each quantity change recomputes the total and the express fee through setsum.
        amount_view.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // 反馈此时商品的数量
                setsum();
            }
        });


        btnsbmint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput stops at the first missing delivery field, shows one toast, and
                // the order is not sent.
                if(validateInput()) {
                    submit();
                }
            }
        });

        sp_area.setOnClickListener(sp_areaListener);

        // Ticking the acknowledgement box enables submit and clearing it disables it again.
        // loadpage disables the button at the start for types other than "01" and "02", so for
        // those the box is the only way to enable it.
        cbx_identification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    btnsbmint.setEnabled(true);
                }else {
                    btnsbmint.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {

        // Sets a fixed limit of 999 on the quantity view before loadpage fills in the item.
        amount_view.setGoods_storage(999);//设置商品库存
        loadpage();
    }

    /**
     * Total is price times quantity, plus an express fee only when needsExpressFee is true and the
     * type is "01" or "02". For type "01" with price 10, weight 1.5, express 8 and quantity 3, the
     * fee is ceil(4.5)*8 = 40 and the total is 70.00. Type "02" charges the weight once, whatever
     * the quantity: ceil(1.5)*8 = 16, giving a total of 46.00. In every other case the total is
     * 30.00 and the "free" label is shown instead.
     */
    private void setsum() {

        int amount = Util.instance.getStringToInt(amount_view.getEtAmount().getText().toString());
        double price = Util.instance.getStringToDouble(beyentity.getPrice());
        double express = Util.instance.getStringToDouble(beyentity.getExpress_price());
        double weight = Util.instance.getStringToDouble(beyentity.getWeight());
        // needsExpressFee is false until a region in its list is chosen, so at first load every
        // item shows as free delivery.
        if (this.needsExpressFee()&& beyentity.getType().equals("01")) {

            txtsumprice.setText(String.format("%.2f", amount*price+ (Math.ceil(amount*weight) * express)));
            txtexpress_price.setText(String.format("%.2f", (Math.ceil(amount*weight) * express)));
            layexpress_price.setVisibility(View.VISIBLE);
            txtfree.setVisibility(View.GONE);
        } else if (this.needsExpressFee()&& beyentity.getType().equals("02")) {

            txtsumprice.setText(String.format("%.2f", amount*price+ (Math.ceil(1*weight) * express)));
            txtexpress_price.setText(String.format("%.2f", (Math.ceil(1*weight) * express)));
            layexpress_price.setVisibility(View.VISIBLE);
            txtfree.setVisibility(View.GONE);
        }else{

            txtsumprice.setText(String.format("%.2f",(amount*price)));
            // Clearing the fee and hiding its row matters beyond the screen, because submit sends
            // "0.0" as express_price whenever this row is not visible.
            txtexpress_price.setText("");
            layexpress_price.setVisibility(View.GONE);
            txtfree.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 将商品信息加载到页面
     */
    public void loadpage() {

        // With no entity nothing is filled in and the views keep their layout defaults.
        if (beyentity != null) {
            if (!TextUtils.isEmpty(beyentity.getImg_path())) {
                // Scales the downloaded bitmap to the ImageView's current width while keeping its
                // aspect ratio. For example, a 400x300 source in an 800-pixel-wide view has ratio
                // 0.75 and becomes 800x600.
                Transformation transformation = new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        int targetWidth = img_path.getWidth();

                        double aspectRatio = (double) source.getHeight()
                                / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        if (targetWidth == 0 || targetHeight == 0) {
                            // Not laid out yet: the source is kept unscaled.
                            return source;
                        }
                        Bitmap result = Bitmap.createScaledBitmap(source,
                                targetWidth, targetHeight, false);
                        // createScaledBitmap can return the same instance when the size is
                        // unchanged. Recycling the source only when a new bitmap was made keeps
                        // the returned bitmap usable.
                        if (result != source) {
                            source.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this string as the cache key for the transformed image.
                        return "transformation" + " desiredWidth";
                    }
                };
                // The image URL is the server URL and the relative img_path joined with "/". The
                // placeholder stays visible until the load finishes.
                Picasso.with(mActivity)
                        .load(Tools.getServerUrl() + "/" + beyentity.getImg_path())
                        .placeholder(R.drawable.ic_tuli1).transform(transformation)
                        .into(img_path);
            } else
                img_path.setImageResource(R.drawable.ic_tuli1);


            txtname.setText(beyentity.getName());
            txtprice.setText(beyentity.getPrice());
            txtexpress_price.setText(beyentity.getExpress_price());
            txtexpress_price1.setText(beyentity.getFree_express_price());
            amount_view.setEnabled(false);

            // Types "01" and "02" keep the quantity, address and region rows and hide the
            // acknowledgement row. Any other type hides the delivery fields, shows the plain
            // quantity text and requires the acknowledgement box before submitting.
            if (beyentity.getType().equals("01") || beyentity.getType().equals("02")) {
                //物料
                lay_identification.setVisibility(View.GONE);
            }else{

                amount_view.setVisibility(View.GONE);
                amount_view1.setVisibility(View.VISIBLE);
                layexpress_price1.setVisibility(View.INVISIBLE);
                txtaddress.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                lay_area.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                btnsbmint.setEnabled(false);


                if(beyentity.getType().equals("02")){
                    txt_identification.setText("本电子试卷从购买开通日起7个月内（210个自然日）内有效！望客官珍惜!");
                }else {
                    txt_identification.setText("本视频课程从购买开通日起7个月内（210个自然日）内有效！望客官珍惜!");
                }
            }

            // Runs last so the total reflects the starting quantity and the current region, with
            // whichever fee rows it decides to show.
            setsum();

        }

    }

    /**
     * Each entry becomes "type,id,price,num;", for example "01,12,10.00,3;". An empty list yields
     * an empty string.
     */
    public String toObjString(List<goodsEntity> list ) {
        StringBuffer ojbstr = new StringBuffer();
        for (goodsEntity entity: list) {
            ojbstr.append(String.format("%s,%s,%s,%s;",entity.getItem_type(),entity.getItem_id(),entity.getPrice(),entity.getBuy_num()));
        }
        return ojbstr.toString();
    }

    /**
     * 提交
     */
    public void submit() {
        // The progress dialog opened here is removed first thing in the response callback, on both
        // success and failure.
        showProgressDialog();

        // The list holds at most one entry, built from beyentity with the quantity currently typed
        // in.
        List<goodsEntity> list = new ArrayList<goodsEntity>();
        if (beyentity != null) {
            goodsEntity g = new goodsEntity();
            g.setItem_type(beyentity.getType());
            g.setItem_id(beyentity.getId());
            g.setPrice(beyentity.getPrice());
            g.setBuy_num(amount_view.getEtAmount().getText().toString());
            list.add(g);
        }


        String goods_dtl_str = this.toObjString(list);
        String amount = amount_view.getEtAmount().getText().toString();
        int iamount = Util.instance.getStringToInt(amount);
        double dprice = Util.instance.getStringToDouble(beyentity.getPrice());
        double dexpress_price = Util.instance.getStringToDouble(beyentity.getExpress_price());
        double dWeight = Util.instance.getStringToDouble(beyentity.getWeight());

        // "total" is sent as the on-screen text from setsum. "goods_price" is recomputed as
        // quantity times price with two decimals, so both match only if setsum ran after the last
        // change. The address field joins region, street, phone and name with single spaces.
        Ion.with(this)
                .load(Tools.getServerUrl()+ "/phone/order/order.do")
                .setBodyParameter("buy_goods_dtl", goods_dtl_str)
                .setBodyParameter("amount",amount_view.getEtAmount().getText().toString())
                .setBodyParameter("total", txtsumprice.getText().toString())
                .setBodyParameter("address",String.format("%s %s %s %s",sp_area.getText(),txtaddress.getText().toString(),txtpone.getText().toString(),txtusername.getText().toString()))
                .setBodyParameter("goods_price", String.format("%.2f", iamount*dprice))
                .setBodyParameter("express_price",layexpress_price.getVisibility()==View.VISIBLE?txtexpress_price.getText().toString():"0.0")
                .setBodyParameter("is_express_free", this.needsExpressFee()? "0":"1")// 0：需要运费；1：不需要运费
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        removeProgressDialog();

                        // Copies the request's Cookie header into the "power" preferences under
                        // "CK", where other screens can read it.
                        if (result != null) {
                            System.out.println(result.getRequest().toString());

                            Header[] hders = result.getRequest().getHeaders().toHeaderArray();
                            for (int i = 0; i < hders.length; i++) {
                                Header h = hders[i];
                                System.out.println("name ===" + h.getName());
                                if (h.getName().equals("Cookie")) {
                                    SharedPreferences mySharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
                                    mySharedPreferences.edit().putString("CK", h.getValue()).commit();
                                }
                            }
                        }

                        if(result != null){
                            try{
                                // The server's error_code chooses the branch. "1" builds payment
                                // info and "0" shows the server's error_msg. "-2" asks the user to
                                // log in, "-1" does nothing, and any other value shows a generic
                                // toast. A missing field or a parse failure lands in the catch and
                                // is only printed.
                                String status = result.getResult().get("error_code").getAsString();

                                if("1".equals(status)){
                                    showToast("订单生成成功！");
                                    String data = result.getResult().get("data").toString();
                                    // The "data" member is parsed again with fastjson so its
                                    // fields can be read as plain strings for PayInfo.
                                    JSONObject a = JSON.parseObject(data);

                                    PayInfo payInfo = new PayInfo();
                                    payInfo.setApp_id("YOUR_APP_ID");
                                    payInfo.setRsa_private(a.getString("poiyyuj"));
                                    payInfo.setNotify_url(Tools.getServerUrl()+a.getString("return_url"));
                                    payInfo.setBody(a.getString("order_name"));
                                    payInfo.setSubject(a.getString("order_name"));
                                    // The order number the server returns as "in_trade_no" becomes
                                    // the payment's out_trade_no, and "idx_order_id" becomes the
                                    // order id.
                                    payInfo.setOut_trade_no(a.getString("in_trade_no"));

                                    payInfo.setTotal_amount(a.getString("total"));
                                    payInfo.setOrder_id(a.getString("idx_order_id"));
                                    payInfo.setType("01");
                                    /**
                                     * 调用支付界面时带上REQUEST_CODE，以便在onActivityResult中接收支付结果
                                     **/
                                    Intent i = new Intent();
                                    i.setClass(ShopOrderActivity.this, PaySelectActivity.class);
                                    i.putExtra("PAY_INFO",payInfo);

                                    // The payment result comes back through onActivityResult,
                                    // matched by REQUEST_CODE.
                                    startActivityForResult(i,REQUEST_CODE);

                                }else if ("-1".equals(status)){

                                }else if("0".equals(status)){
                                    showToast(result.getResult().get("error_msg").getAsString());
                                }else if("-2".equals(status)){
                                    // The dialog's OK button opens LoginActivity with LoginType
                                    // "01". This activity stays open underneath.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(getString(R.string.msg_on_login));
                                    builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            Intent i = new Intent();
                                            i.putExtra("LoginType", "01");
                                            i.setClass(ShopOrderActivity.this, LoginActivity.class);
                                            ShopOrderActivity.this.startActivity(i);
                                        }
                                    });
                                    builder.show();
                                }else{
                                    showToast("未知错误，请联系管理员！");
                                }

                            }catch(Exception ex){
                                ex.printStackTrace();
                            }

                        }else{
                            // A null result means the request itself failed, so the exception e is
                            // printed here.
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: the matching request code, result code 1001 and a resultStatus
        // extra equal to "9000". Anything else leaves the screen open and does nothing.
        if (requestCode == REQUEST_CODE && resultCode == 1001) {
            String result_value = data.getStringExtra("resultStatus");
            if (!TextUtils.isEmpty(result_value) && result_value.equals("9000")) {
                // 获取sharedpreferences对象
                SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
                String username = sharedPreferences.getString("un", "");
                String password = sharedPreferences.getString("pw", "");

                if (!TextUtils.isEmpty(username)) {
                    login1(username, password);
                }
            }
        }
    }
    /**
     * Posts the credentials with isphone "1" and empty code and fromurl. Only a "status" of "1"
     * refreshes the user data and closes this screen; any other status just dismisses the progress
     * dialog. Unlike the order call, this response uses the key "status", not "error_code".
     */
    public void login1(String un1,String pw1) {

        showProgressDialog();
        Ion.with(this)
                .load(Tools.getServerUrl()+"/bus_syrj_security_check")
                .setBodyParameter("loginname", un1)
                .setBodyParameter("password", pw1)
                .setBodyParameter("isphone", "1")
                .setBodyParameter("code", "")
                .setBodyParameter("fromurl", "")
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        removeProgressDialog();
                        if(result != null){
                            try{
                                Header[] hders = result.getRequest().getHeaders().toHeaderArray();
                                for (int i = 0; i < hders.length; i++) {
                                    Header h = hders[i];


                                    if (h.getName().equals("Cookie")) {
                                        h.getValue();
                                    }
                                }

                                String status = result.getResult().get("status").getAsString();

                                if("1".equals(status)){
                                    // The Gson object is turned into org.json through its string
                                    // form, because parseResources reads it with org.json.
                                    org.json.JSONObject obj = new org.json.JSONObject(result.getResult().toString());


                                    parseResources(obj);
                                    // Closes the purchase screen only after AppUser has been
                                    // refilled.
                                    finish();
                                }



                            }catch(JSONException ex){
                                showToast("返回参数异常");
                                ex.printStackTrace();
                            }

                        }else{
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }
                    }
                });
    };
    /**
     * Sets userUID on the AppUser singleton and replaces its Resources with a new instance whose
     * index is two empty strings. Each named array is then copied into a String[] setter. An empty
     * array leaves the matching field of the new Resources unset.
     */
    private void parseResources(org.json.JSONObject response) {
        try {
            AppUser appUser = AppUser.getInstance();

            appUser.setUserUID(response.getString("userUID"));
            appUser.setR(new AppUser.Resources());

            org.json.JSONObject jResources = response.getJSONObject("resources");
            String[] index = {"", ""};

            appUser.getR().setIndex(index);

            // getJSONArray throws when a key is missing. The outer catch then skips every later
            // array, while the ones already copied stay set.
            JSONArray jMyPlan = jResources.getJSONArray("myPlan");
            if (jMyPlan != null && jMyPlan.length() > 0) {
                String[] strMyPlan = new String[jMyPlan.length()];
                for (int i = 0; i < jMyPlan.length(); i++) {
                    strMyPlan[i] = jMyPlan.getString(i);
                }
                appUser.getR().setMyPlan(strMyPlan);
            }
            JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");
            if (jMyFalseExam != null && jMyFalseExam.length() > 0) {
                String[] strMyFalseExam = new String[jMyFalseExam.length()];
                for (int i = 0; i < jMyFalseExam.length(); i++) {
                    strMyFalseExam[i] = jMyFalseExam.getString(i);
                }
                appUser.getR().setMyFalseExam(strMyFalseExam);
            }
            JSONArray jMessage = jResources.getJSONArray("message");
            if (jMessage != null && jMessage.length() > 0) {
                String[] strMessage = new String[jMessage.length()];
                for (int i = 0; i < jMessage.length(); i++) {
                    strMessage[i] = jMessage.getString(i);
                }
                appUser.getR().setMessage(strMessage);

            }
            JSONArray jTestOnline = jResources.getJSONArray("testOnline");
            if (jTestOnline != null && jTestOnline.length() > 0) {
                String[] strTestOnline = new String[jTestOnline.length()];
                for (int i = 0; i < jTestOnline.length(); i++) {
                    strTestOnline[i] = jTestOnline.getString(i);
                }
                appUser.getR().setTestOnline(strTestOnline);
            }

            JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
            if (jWeakKnolodge != null && jWeakKnolodge.length() > 0) {
                String[] strWeakKnolodge = new String[jWeakKnolodge.length()];
                for (int i = 0; i < jWeakKnolodge.length(); i++) {
                    strWeakKnolodge[i] = jWeakKnolodge.getString(i);
                }
                appUser.getR().setWeakKnolodge(strWeakKnolodge);
            }
            JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
            if (jScoresRank != null && jScoresRank.length() > 0) {
                String[] strScoresRank = new String[jScoresRank.length()];
                for (int i = 0; i < jScoresRank.length(); i++) {
                    strScoresRank[i] = jScoresRank.getString(i);
                }
                appUser.getR().setScoresRank(strScoresRank);
            }
            JSONArray jVideo = jResources.getJSONArray("video");
            if (jVideo != null && jVideo.length() > 0) {
                String[] strVideo = new String[jVideo.length()];
                for (int i = 0; i < jVideo.length(); i++) {
                    strVideo[i] = jVideo.getString(i);
                }
                appUser.getR().setVideo(strVideo);
            }
            JSONArray jUserInfo = jResources.getJSONArray("userInfo");
            if(jUserInfo!=null && jUserInfo.length()>0) {
                String[] strUserInfo = new String[jUserInfo.length()];
                for (int i = 0; i < jUserInfo.length(); i++) {
                    strUserInfo[i] = jUserInfo.getString(i);
                }
                appUser.getR().setUserInfo(strUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the address picker, preselected with the province, city and county names stored as
     * tags on sp_area. After a pick the total is recomputed, because the region decides whether an
     * express fee applies.
     */
    View.OnClickListener sp_areaListener = new View.OnClickListener(){
        public void onClick(View v) {

            AddressInitTask task = new AddressInitTask(ShopOrderActivity.this.mActivity, v);

            task.setOnPostPickListener(new AddressInitTask.OnPostPickListener(){
                @Override
                public void onPostPicked(View v) {
                    // An empty county name on the returned view counts as no selection. All six
                    // region tags are reset to empty strings and the placeholder text is shown,
                    // which makes validateInput and needsExpressFee treat the region as unset.
                    if (TextUtils.isEmpty(v.getTag(R.id.county_name).toString())) {
                        sp_area.setText("请选所在地区");
                        sp_area.setTag(R.id.province_id,"");
                        sp_area.setTag(R.id.province_name,"");
                        sp_area.setTag(R.id.city_id,"");
                        sp_area.setTag(R.id.city_name,"");
                        sp_area.setTag(R.id.county_id,"");
                        sp_area.setTag(R.id.county_name,"");
                        sp_area.setTextColor(mActivity.getResources().getColorStateList(R.color.sbc_header_text));
                    } else {
                        sp_area.setTextColor(mActivity.getResources().getColorStateList(R.color.share_text));
                    }
                    setsum();
                }
            });

            // setClear(true) is passed to the task along with the three current names as its
            // arguments.
            task.setClear(true).execute(Util.getUtil().getViewTag(sp_area,R.id.province_name),Util.getUtil().getViewTag(sp_area,R.id.city_name),Util.getUtil().getViewTag(sp_area,R.id.county_name));
        }
    };

    /**
     * Only types "01" and "02" are checked, in this order: receiver name, phone, region (by
     * province_id tag) and street address. Each check runs only while flag is still true, so at
     * most one toast appears. Any other type always passes.
     */
    public boolean validateInput(){

        boolean flag=true;

        if(flag){
            if(beyentity.getType().equals("01") || beyentity.getType().equals("02")) {
                if (TextUtils.isEmpty(txtusername.getText().toString())) {
                    this.showToast("请填写收货人姓名");
                    flag = false;
                }
            }
        }

        if(flag){
            if(beyentity.getType().equals("01") || beyentity.getType().equals("02")) {
                if (TextUtils.isEmpty(txtpone.getText().toString())) {
                    this.showToast("请填写收货电话");
                    flag = false;
                }
            }
        }

        if(flag){
            if(beyentity.getType().equals("01") || beyentity.getType().equals("02")) {
                if (TextUtils.isEmpty(Util.getUtil().getViewTag(sp_area, R.id.province_id))) {
                    this.showToast("请选择所在地区");
                    flag = false;
                }
            }
        }

        if(flag){
            if(beyentity.getType().equals("01") || beyentity.getType().equals("02")) {
                if (TextUtils.isEmpty(txtaddress.getText().toString())) {
                    this.showToast("请填写收货地址");
                    flag = false;
                }
            }
        }

        return flag;
    }


    /**
     * True only when a province id is set and the province, city or county id equals one of the
     * three listed codes. For example, a province id of "650000" returns true. If the province id
     * is empty, the result is false even when a city or county id would match.
     */
    private boolean needsExpressFee() {

        List<String> frelist = new ArrayList<String>();
        frelist.add("650000");
        frelist.add("540000");
        frelist.add("150700");

        if (!TextUtils.isEmpty(Util.getUtil().getViewTag(sp_area, R.id.province_id))) {
            for (String fre :frelist
            ) {
                if(fre.equals(Util.getUtil().getViewTag(sp_area,R.id.province_id)))return true;
                if(fre.equals(Util.getUtil().getViewTag(sp_area,R.id.city_id)))return true;
                if(fre.equals(Util.getUtil().getViewTag(sp_area,R.id.county_id)))return true;
            }
        }
        return false;

    }
}
