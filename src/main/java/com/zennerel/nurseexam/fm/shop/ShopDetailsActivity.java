/*
 * Shows the details of one shop item. onCreate reads param_type and param_id from the launching
 * intent and sets the title from param_type. It then runs initView, initEvent and initData in that
 * order. initData posts both parameters to the getBuyDtl endpoint, setNetData parses a reply whose
 * error_code is "1" into beyentity, and loadpage copies that entity into the image, text rows and
 * web view. The two bottom buttons pass the same beyentity to the cart and order screens, so they
 * carry null until a successful reply has been parsed.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.control.PullUpToLoadMore;
import com.zennerel.nurseexam.fm.shop.entity.beyEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线购物--详情
 */
public class ShopDetailsActivity extends SmartActivity implements IInit {

	/**
	 * tv_addcart opens the cart screen and tv_shop opens the order screen; both listeners are
	 * attached in initEvent.
	 */
	TextView	tv_addcart,tv_shop;	//加入购物车
	WebView		wv_contents;		//详情
	
	ImageView	img_path;	//图片路径
	TextView	txtname;	//书名或名称
	TextView	txtprice;	//价格
	TextView	txtauthor;	//作者
	TextView	txtpublish_by;	//出版社
	TextView	txtpublish_date;	//出版日期
	TextView	txtspeech_name;	//讲师名称
	/**
	 * Rows for the optional fields; loadpage makes each one visible only when its value is
	 * non-empty.
	 */
	LinearLayout layauthor,laypublish_by,laypublish_date,layspeech_name;
	
	PullUpToLoadMore	ptlm;
	
    /**
     * Created in initView, shown when a request starts and dismissed at the start of that
     * request's callback, whatever the outcome.
     */
    private ProgressDialog progressDialog = null;
    private AsyncHttpUtil mAbHttpUtil = null;
    /**
     * Set to this in onCreate before initView, which needs it to build the progress dialog.
     */
    private Activity mActivity = null;

	//参数
	private String param_type = "";
	/**
	 * Unlike param_type it gets no default, so it is null when the intent has no such extra.
	 */
	private String param_id = "";

	/**
	 * Set only by setNetData from a successful reply; read by loadpage and put into the intents of
	 * both buttons.
	 */
	private beyEntity beyentity;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_shop_details);
	    Intent i = getIntent();
	    // A missing or empty extra becomes "", so the equals checks below never run on null.
	    param_type = TextUtils.isEmpty(i.getStringExtra("param_type"))?"":i.getStringExtra("param_type");
	    param_id = i.getStringExtra("param_id");

		//标题栏
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		// Title by type: "01" gives the book title, "02" the mock exam title, and anything else,
		// including "", the test card title.
		if (param_type.equals("01")){
			mAbTitleBar.setTitleText("考试图书");
		}else if (param_type.equals("02")){
			mAbTitleBar.setTitleText("模拟考场");	
		}else{
			mAbTitleBar.setTitleText("网络试卷卡"); 
		}
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
		this.setTitleBarAbove(true);

		// Order matters: initView needs mActivity for the dialog, initEvent attaches listeners to
		// views found by initView, and initData shows that dialog.
		mActivity = this;
		this.initView();
		this.initEvent();
		this.initData();
	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

	@Override
	public void initView() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        
		wv_contents = (WebView) findViewById(R.id.wv_contents);
		tv_addcart = (TextView) findViewById(R.id.tv_addcart);
		tv_shop = (TextView) findViewById(R.id.tv_shop);

		
		img_path = (ImageView) findViewById(R.id.img_path);

		txtname = (TextView) findViewById(R.id.txtname);

		txtprice = (TextView) findViewById(R.id.txtprice);

		txtauthor = (TextView) findViewById(R.id.txtauthor);

		txtpublish_by = (TextView) findViewById(R.id.txtpublish_by);

		txtpublish_date = (TextView) findViewById(R.id.txtpublish_date);

		txtspeech_name = (TextView) findViewById(R.id.txtspeech_name);
		
		layauthor = (LinearLayout) findViewById(R.id.layauthor);
		laypublish_by = (LinearLayout) findViewById(R.id.laypublish_by);
		laypublish_date = (LinearLayout) findViewById(R.id.laypublish_date);
		layspeech_name = (LinearLayout) findViewById(R.id.layspeech_name);
	
		ptlm = (PullUpToLoadMore) findViewById(R.id.ptlm);
	}
	

	@Override
	public void initEvent() {
		//加入购物车
		tv_addcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCart();
			}
		});
		
		//商城(进入订单)
		tv_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// beyentity is still null here if the detail reply has not yet been parsed.
				i.putExtra("entity", beyentity);
				i.setClass(ShopDetailsActivity.this, ShopOrderActivity.class);
				startActivity(i);	
			}
		});
		
	}

	/**
	 * 添加购物车
	 */
	void showCart(){   
        Intent i = new Intent();
        i.putExtra("entity", beyentity);
        i.setClass(this, ShopDetailsCartActivity.class);
        startActivity(i);
	}

	@Override
	public void initData() {
		this.send();
	}

	public void loadpage(){
		if (beyentity!=null){
			if (!TextUtils.isEmpty(beyentity.getImg_path())){
				// Scales the downloaded bitmap to the image view's current width and keeps its
				// aspect ratio: a 400x600 source in a 300 px wide view gives a ratio of 1.5 and a
				// 300x450 result.
				Transformation transformation = new Transformation() {  
				    @Override  
				    public Bitmap transform(Bitmap source) {  
				    	int targetWidth = img_path.getWidth();
				        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
				        int targetHeight = (int) (targetWidth * aspectRatio);
				        if (targetWidth == 0 || targetHeight == 0) {
				            // Not laid out yet: the source is kept unscaled.
				            return source;
				        }
				        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
				        if (result != source) {  
				            // Same bitmap is returned if sizes are the same  
				            source.recycle();  
				        }  
				        return result;  
				    }  
				    @Override  
				    public String key() {
				        // Picasso uses key() to identify this transformation's output in its
				        // cache.
				        return "transformation desiredWidth"; 
				    }  
				};  
				  
				// The relative image path is appended to the server URL, and the placeholder shows
				// until the load finishes.
				Picasso.with(mActivity)  
				    .load(Tools.getServerUrl()+"/"+beyentity.getImg_path())
				    .placeholder(R.drawable.ic_tuli1)  
				    .transform(transformation)  
				    .into(img_path);
			}else{
				// With no image path the placeholder drawable is set directly and no request is
				// made.
				img_path.setImageResource(R.drawable.ic_tuli1);
			}
			
			txtname.setText(beyentity.getName());

			txtprice.setText(beyentity.getPrice());

			// Rows are only switched to visible here, never hidden, so an empty value leaves its
			// row as the layout defines it.
			if (!TextUtils.isEmpty(beyentity.getAuthor())){
				txtauthor.setText(beyentity.getAuthor());
				layauthor.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(beyentity.getPublish_by())){
				txtpublish_by.setText(beyentity.getPublish_by());
				laypublish_by.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(beyentity.getPublish_date())){
				txtpublish_date.setText(beyentity.getPublish_date());
				laypublish_date.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(beyentity.getSpeech_name())){
				txtspeech_name.setText(beyentity.getSpeech_name());
				layspeech_name.setVisibility(View.VISIBLE);
			}
			
			// The contents arrive URL-encoded. They are decoded first, then loaded as text/html in
			// utf-8 with no base URL.
			wv_contents.loadDataWithBaseURL(null,toURLDecoded(beyentity.getContents()), mimeType, encoding, null);

				
			// Called last, after the image, text rows and web view have been filled.
			ptlm.init();
		}
	}
	
    /**
     * URL编码
     * @param paramString
     */
    public  String toURLEncoded(String paramString)
    {
        // Null or empty input returns "" without encoding, and any exception also yields "", so a
        // failure looks the same as empty input to callers.
        if (paramString == null || paramString.equals(""))
        {
             return "";
        } 
        String str = "";
        try
        {
             str = URLEncoder.encode(new String(paramString.getBytes(), "UTF-8"), "UTF-8");
             return str;
        } 
        catch (Exception localException)
        {
             return "";
        }
   }
	
    /**
     * URL解码
     * @param paramString
     */
    public static  String toURLDecoded(String paramString)
    {
        // Null or empty input, or any exception such as a malformed % escape, returns "".
        // Otherwise %XX escapes and '+' become characters again: "a%20b+c" becomes "a b c".
        if (paramString == null || paramString.equals(""))
        {
             return "";
        } 
        String str = "";
        try
        {
             str = URLDecoder.decode(new String(paramString.getBytes(), "UTF-8"), "UTF-8");
             return str;
        } 
        catch (Exception localException)
        {
             return "";
        }
   }	
	/**
	 * Used by loadpage as the web view's content type and charset.
	 */
	static final String mimeType = "text/html";         
	static final String encoding = "utf-8";            


	
	
	//参数有值
	private void setNetData(JSONObject response) {
		try {
			// fastjson maps only the "data" member onto beyEntity. A missing "data" key throws
			// JSONException, which is caught below, and loadpage is then skipped.
			beyEntity ent = JSON.parseObject(response.getString("data"), beyEntity.class);
			
			// A null parse result keeps the previous beyentity; loadpage still runs and does
			// nothing if that is null as well.
			if (ent != null) {
				beyentity = ent;
			}
			
			//加载
			this.loadpage();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 详情异步请求
	 */
	private void send(){
		// The callback dismisses the dialog as its first step on every completion, success or
		// failure.
		progressDialog.show();
		Ion.with(this)
        .load(Tools.getServerUrl()+"/phone/buy/getBuyDtl.do")
        .setBodyParameter("param_type", param_type)
        .setBodyParameter("param_id", param_id)
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				progressDialog.dismiss();
                // A null result means the request failed, and e then holds the cause.
                if (null != result) {
                	System.out.println("result:"+result);
					try {
						String status = result.get("error_code").getAsString();
						// "1" marks success; any other code shows the server's error_msg as a
						// toast.
						if ("1".equals(status)) {
							// The Gson object is re-parsed through its JSON text into an org.json
							// object, because setNetData takes that type.
							JSONObject obj = new JSONObject(result.toString());
							setNetData(obj);
						} else {
							Toast.makeText(mActivity,
									result.get("error_msg").getAsString(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
                } else {
                	
                	//网络连接失败
                	Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
                	e.printStackTrace();
                }
			}
		});
	}
	
	
	
	
	
	/**
	 * 添加购物车
	 */
	private void insertCart(String goods_id,String goods_type,String price){
		// Posts the goods id, type and price. On error_code "1" it opens the cart list screen with
		// the current beyentity; otherwise it shows error_msg as a toast.
		progressDialog.show();
		Ion.with(this)
        .load(Tools.getServerUrl()+"/phone/order/insertCart.do")
        .setBodyParameter("goods_id", goods_id)
        .setBodyParameter("goods_type", goods_type)
        .setBodyParameter("price", price)
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				progressDialog.dismiss();
                if (null != result) {
                	System.out.println("result:"+result);
					try {
						String status = result.get("error_code").getAsString();
						if ("1".equals(status)) {
			                Intent i = new Intent();
			                i.putExtra("entity", beyentity);
			                i.setClass(ShopDetailsActivity.this, ShopCartActivity.class);
			                startActivity(i);
						} else {
							Toast.makeText(mActivity,
									result.get("error_msg").getAsString(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
                } else {
                	
                	//网络连接失败
                	Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
                	e.printStackTrace();
                }
			}
		});
	}
	
}
