/*
 * Loads one order by the id passed in the "param_id" extra and shows its date, trade number,
 * address, amounts, shipping details and goods list. initData calls send, which posts the id to
 * the server while a progress dialog is shown. On success, setNetData parses the "data" object
 * into an orderEntity and loadpage fills the views from it. ListGoodsAdapter draws each goods
 * item, loading its image through Picasso scaled to the width of the image view.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.Adapter.CustomListView;
import com.zennerel.nurseexam.fm.shop.entity.orderEntity;
import com.zennerel.nurseexam.fm.shop.entity.orderGoodsEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends SmartActivity implements IInit {
	
	private ProgressDialog progressDialog;
	private AsyncHttpUtil mAbHttpUtil;
	private Activity mActivity;
	
	/**
	 * Replaced in onCreate by the intent extra, which is null if the extra was not supplied.
	 */
	private String param_id = "";
	
	private CustomListView listview;
	private ListGoodsAdapter mAdapter;
	TextView txtdate,txtin_trade_no,address,txtamount,txtgoods_price,txtexpress_price,txt_express,txt_express_no;
	
	LinearLayout layexpress_price,lay_express;
	LinearLayout layaddress;
	
	/**
	 * Stays null until a successful response has been parsed, so loadpage draws nothing before
	 * then.
	 */
	private orderEntity order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_order_details);
		
		param_id = getIntent().getStringExtra("param_id");
		
		/** 设置显示标题栏 **/
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("订单详细");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar
				.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
				
		mActivity = this;
		
		// initView must come before initData, because send shows the progress dialog that initView
		// creates.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
		
		txtdate = (TextView)findViewById(R.id.txtdate);
		txtin_trade_no = (TextView)findViewById(R.id.txtin_trade_no);
		address = (TextView)findViewById(R.id.address);
		txtamount = (TextView)findViewById(R.id.txtamount);
		txtgoods_price = (TextView)findViewById(R.id.txtgoods_price);
		listview = (CustomListView)findViewById(R.id.listview);
		txtexpress_price = (TextView)findViewById(R.id.txtexpress_price);
		txt_express = (TextView)findViewById(R.id.txt_express);
		txt_express_no = (TextView)findViewById(R.id.txt_express_no);
		layexpress_price = (LinearLayout)findViewById(R.id.layexpress_price);
		layaddress = (LinearLayout)findViewById(R.id.layaddress);
		lay_express = (LinearLayout)findViewById(R.id.lay_express);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		send();
		
	}
	
	/**
	 * Does nothing while order is null. The express price row is hidden when the price is
	 * empty. The express row is hidden only when both carrier and number are empty.
	 */
	public void loadpage(){
		if(order != null) {
			txtdate.setText(order.getPay_date());
			txtin_trade_no.setText(order.getIn_trade_no());
			address.setText(order.getAddress());
			txtamount.setText(order.getAmount());
			txtgoods_price.setText(order.getGoods_price());
			if(TextUtils.isEmpty(order.getExpress_price())){
				layexpress_price.setVisibility(View.GONE);
			}
			else{
				layexpress_price.setVisibility(View.VISIBLE);
				txtexpress_price.setText(order.getExpress_price());
			}
			// The address row is made visible if any item has type "01". This loop never hides it.
			for(orderGoodsEntity entity:order.getGoods()){
				if(entity.getItem_type().equals("01")){
					//实物
					layaddress.setVisibility(View.VISIBLE);
				}
			}
			// For example, a carrier name with an empty number still shows the row, with a blank
			// number.
			if(TextUtils.isEmpty(order.getExpress()) && TextUtils.isEmpty(order.getExpress_no())){
				lay_express.setVisibility(View.GONE);
			}
			else{
				lay_express.setVisibility(View.VISIBLE);
				txt_express.setText(order.getExpress());
				txt_express_no.setText(order.getExpress_no());
			}
			
			// The adapter is rebuilt on every loadpage call, using the order's goods list
			// directly.
			mAdapter = new ListGoodsAdapter(mActivity, order.getGoods());
			listview.setAdapter(mAdapter);
			
		}
	}
	
	
	/**
	 * URL转码
	 * 
	 * @param paramString
	 * @return String
	 * 
	 */
	public String toURLEncoded(String paramString) {
		// Returns "" for null or empty input, and also when encoding throws.
		if (paramString == null || paramString.equals("")) {
			return "";
		}
		try {
			// getBytes uses the platform default charset, and the bytes are then read back as
			// UTF-8 before encoding. URLEncoder turns "a b" into "a+b".
			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
		}
		return "";
	}

	/**
	 * URL 解码
	 * 
	 * @return String
	 * 
	 */
	public static String toURLDecoded(String paramString) {
		// Mirrors toURLEncoded: null, empty or failing input gives "". For example, "a+b%2C"
		// decodes to "a b,".
		if (paramString == null || paramString.equals("")) {
			return "";
		}
		try {
			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLDecoder.decode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
		}

		return "";
	}
	
	/**
	 * Parses the "data" field with fastjson. A null parse keeps any previous order, and loadpage
	 * runs in both cases.
	 */
	private void setNetData(JSONObject response) {
		try {
			// getString throws JSONException when "data" is missing, and then loadpage is skipped.
			orderEntity entity = JSON.parseObject(response.getString("data"), orderEntity.class);
			if(entity != null) order = entity;
			loadpage();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends idx_order_id as a form body parameter, and Ion delivers the JSON reply to the
	 * callback.
	 */
	private void send() {
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phone/order/getOrderDtl.do")
				.setBodyParameter("idx_order_id", param_id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Dismissed first, so the dialog closes whether the request succeeded or
						// failed.
						progressDialog.dismiss();
						// A null result means the request failed, and e holds the cause.
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("error_code")
										.getAsString();
								// Only an error_code of "1" counts as success. Any other value
								// shows error_msg as a toast.
								if ("1".equals(status)) {
									// Converts Gson's JsonObject to an org.json JSONObject by
									// going through its string form, because setNetData takes the
									// org.json type.
									JSONObject obj = new JSONObject(result
											.toString());
									setNetData(obj);
								} else {
									Toast.makeText(mActivity,
											result.get("error_msg")
													.getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						} else {
							Toast.makeText(mActivity, "网络连接失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
	
	private class ListGoodsAdapter extends BaseListAdapter<orderGoodsEntity> {
		
		/**
		 * Kept so getView can read items by position from the same list passed to the base
		 * adapter.
		 */
		List<orderGoodsEntity> list;
		public ListGoodsAdapter(Context context,
				List<orderGoodsEntity> list) {
			super(context, list);
			this.list = list;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A view is inflated only when there is none to reuse. A reused view carries its
			// ViewHolder in its tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = getmInflater().inflate(
						R.layout.view_order_goods_list_item, null);
				holder = new ViewHolder();
				holder.Name = (TextView) convertView
						.findViewById(R.id.txtname);
				holder.Price = (TextView) convertView
						.findViewById(R.id.txtprice);
				holder.Amount = (TextView) convertView.findViewById(R.id.txtamount);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			orderGoodsEntity entity = list.get(position);
			holder.Name.setText(entity.getName());
			holder.Amount.setText(entity.getBuy_num());
			holder.Price.setText(entity.getPrice());
			
			
			
		
			if(!TextUtils.isEmpty(entity.getImg_path())){
				Transformation transformation = new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						// Scales the image to the icon's current width and keeps its aspect ratio.
						// For a 200x100 source and a 300-pixel icon, the ratio is 0.5 and the
						// target is 300x150.
						int targetWidth = holder.icon.getWidth();
						Double aspectRatio = (double) source.getHeight()
								/ (double) source.getWidth();
						int targetHeight = (int) (targetWidth * aspectRatio);
						// Before layout the width is 0, and scaling to zero would throw, so the
						// source is passed through unchanged.
						if (targetWidth == 0 || targetHeight == 0) {
							// Not laid out yet: the source is kept unscaled.
							return source;
						}
						Bitmap result = Bitmap.createScaledBitmap(source,
								targetWidth, targetHeight, false);
						// The source is recycled only when a new bitmap was made, so the returned
						// bitmap is never recycled.
						if (result != source) {
							// Same bitmap is returned if sizes are the same
							source.recycle();
						}
						return result;
					}

					@Override
					public String key() {
						// Picasso uses this key to tell transformed results apart in its cache.
						return "transformation" + " desiredWidth";
					}
				};
				Picasso.with(mActivity)
						.load(Tools.getServerUrl()+"/"+entity.getImg_path())
						.placeholder(R.drawable.ic_tuli1)
						.transform(transformation)
						.into(holder.icon);
			}
			else {
				// Cancels any pending load, so a reused row does not later get an image from a
				// previous item.
				Picasso.with(mActivity).cancelRequest(holder.icon);
				holder.icon.setImageResource(R.drawable.ic_tuli1);
			}
			
			return convertView;
		}

		/**
		 * Caches the row's child views for reuse through the view tag.
		 */
		private class ViewHolder {
			TextView Name,Price,Amount;
			ImageView icon;
		}

	}

}
