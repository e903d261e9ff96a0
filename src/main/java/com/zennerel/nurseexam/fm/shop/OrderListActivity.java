/*
 * Shows the user's orders in a list fetched from the server, and each order row holds a nested
 * list of its goods. onCreate sets up the title bar and then calls initView, initEvent and
 * initData in that order, so the progress dialog, list view and empty adapter all exist before
 * onResume calls send. send requests the order list with Ion and, when error_code is "1", passes
 * the JSON to setNetData, which refills the shared listEntity in place so the bound adapter picks
 * up the change. Tapping an order row or any of its goods rows opens OrderDetailsActivity with
 * that order's id.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends SmartActivity implements IInit {
	private Activity mActivity;
	private AsyncHttpUtil mAbHttpUtil;
	private ProgressDialog progressDialog;
	private ListAdapter mAdapter;

	private ListView listview;
	private List<orderEntity> listEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_order_list);
		
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("订单列表");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0,0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        
		mActivity = this;
		
		// initView must run before initData, because initData sets the adapter on the list view
		// that initView looks up.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		listview = (ListView) mActivity.findViewById(R.id.listview);

		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		// This is the one list instance the adapter holds, so later loads change its contents
		// rather than replace it.
		listEntity = new ArrayList<orderEntity>();
		mAdapter = new ListAdapter(mActivity, listEntity);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the orders each time the screen comes back
		// to the foreground, for example after returning from OrderDetailsActivity.
		send();
	}

	/**
	 * Clears the list first so a reload doesn't append a second copy of every order, then lets
	 * fastjson parse the "data" field (read as a string) into orderEntity objects.
	 */
	private void setNetData(JSONObject response) {
		listEntity.clear();
		try {
			List<orderEntity> jarray = JSON.parseArray(
					response.getString("data"), orderEntity.class);
			for (int i = 0; i < jarray.size(); i++) {
				orderEntity obj = jarray.get(i);
				listEntity.add(obj);
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void send() {
		
		progressDialog.show();
		// The request sends no parameters, and the callback dismisses the progress dialog first
		// whatever the outcome.
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phone/order/getOrderList.do")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						if (result != null) {
							System.out.println("result:"+result);
							try {
								String status = result.get("error_code").getAsString();
								// The server reports success with error_code "1", and any other
								// code has its error_msg shown as a toast; on success the Gson
								// object is turned into an org.json JSONObject through its string
								// form because setNetData takes that type.
								if (("1").equals(status)) {
									JSONObject obj = new JSONObject(result.toString());
									setNetData(obj);
								} else {
									Toast.makeText(mActivity,
											result.get("error_msg").getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException jsonError) {
								jsonError.printStackTrace();
							}

						} else {
							// A null result means the request itself failed, and e carries the
							// cause.
							Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Binds one row per order, reading from the activity's listEntity directly, so setNetData's
	 * in-place changes show up after notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseListAdapter<orderEntity> {
		private Context context;

		public ListAdapter(Context context, List<orderEntity> list) {
			super(context, list);
			this.context = context;
		}
		
		private class ViewHolder {
			public TextView Date;
			public TextView Amount;
			public TextView Price;
			public TextView Express;
			public LinearLayout lay;
			CustomListView list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a row is first inflated, and recycled rows get them
			// back from the tag.
			if (convertView == null) {
				convertView = this.getmInflater().inflate(
						R.layout.view_order_list_item, null);
				holder = new ViewHolder();
				holder.Date = (TextView) convertView.findViewById(R.id.txtdate);
				holder.Amount = (TextView) convertView.findViewById(R.id.txtamount);
				holder.Price = (TextView) convertView.findViewById(R.id.txtgoods_price);
				holder.Express = (TextView) convertView.findViewById(R.id.txtexpress_price);
				holder.lay = (LinearLayout) convertView
						.findViewById(R.id.layexpress_price);
				holder.list = (CustomListView) convertView
						.findViewById(R.id.listview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			orderEntity entity = listEntity.get(position);
			holder.Date.setText(entity.getPay_date());
			holder.Amount.setText(entity.getAmount());
			holder.Price.setText(entity.getGoods_price());
			// A new goods adapter is built on every bind, so a recycled row always shows the goods
			// of the order now at this position.
			ListGoodsAdapter adapter = new ListGoodsAdapter(context,
					entity.getGoods(), entity.getIdx_order_id());
			holder.list.setAdapter(adapter);
			// TextUtils.isEmpty is true for both null and "", and in either case the whole
			// express-price block is hidden instead of showing a blank value.
			if (TextUtils.isEmpty(entity.getExpress_price())) {
				holder.lay.setVisibility(View.GONE);
			} else {
				holder.lay.setVisibility(View.VISIBLE);
				holder.Express.setText(entity.getExpress_price());
			}
			// Storing the order id on the row lets the single shared opListener tell which order
			// was tapped.
			convertView.setTag(R.id.param_id, entity.getIdx_order_id());
			convertView.setOnClickListener(opListener);
			return convertView;
		}
		
		private final View.OnClickListener opListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(mActivity, OrderDetailsActivity.class);
				i.putExtra("param_id", (String)view.getTag(R.id.param_id));
				mActivity.startActivity(i);
			}
		};
	}

	/**
	 * Lists the goods of one order, and every goods row carries the parent order's id so tapping
	 * it opens that order's details.
	 */
	private class ListGoodsAdapter extends BaseListAdapter<orderGoodsEntity> {

		List<orderGoodsEntity> list;
		String Idx_order_id;

		public ListGoodsAdapter(Context context, List<orderGoodsEntity> list,
				String Idx_order_id) {
			super(context, list);
			this.list = list;
			this.Idx_order_id=Idx_order_id;
		}
		
		private class ViewHolder {
			public TextView Name;
			public TextView Amount;
			public TextView Price;
			ImageView icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.getmInflater().inflate(
						R.layout.view_order_goods_list_item, null);
				holder = new ViewHolder();
				holder.Name = (TextView) convertView.findViewById(R.id.txtname);
				holder.Price = (TextView) convertView.findViewById(R.id.txtprice);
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

			if (!TextUtils.isEmpty(entity.getImg_path())) {
				final ViewHolder holderCopy = holder;
				Transformation transformation = new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						// Scales the image to the icon's current width while keeping its aspect
						// ratio: a 400x300 source in a 200-pixel-wide icon gives a ratio of 0.75
						// and a 200x150 result. If the icon hasn't been laid out yet, its width is
						// 0, the height works out to 0, and the source is returned unchanged.
						int targetWidth = holderCopy.icon.getWidth();

						double aspectRatio = (double) source.getHeight()
								/ (double) source.getWidth();
						int targetHeight = (int) (targetWidth * aspectRatio);
						if (targetWidth>1 || targetHeight>1) {							
							Bitmap result = Bitmap.createScaledBitmap(source,
									targetWidth, targetHeight, false);
							if (result != source) {
								// Same bitmap is returned if sizes are the same
								source.recycle();
							}
							return result;
						}else {
							return source;
						}
					}

					@Override
					public String key() {
						return "transformation desiredWidth";
					}
				};

				Picasso.with(mActivity)
						.load(Tools.getServerUrl() + "/" + entity.getImg_path())
						.placeholder(R.drawable.ic_tuli1)
						.transform(transformation).into(holder.icon);
			} else {
				// Recycled rows may still hold or still be loading a previous product's image, so
				// its load is cancelled and the placeholder is set explicitly.
				Picasso.with(mActivity).cancelRequest(holder.icon);
				holder.icon.setImageResource(R.drawable.ic_tuli1);
			}
			// The parent order's id, not a goods id, is what gets passed on, so goods rows open
			// the same details screen as their order row.
			convertView.setTag(R.id.param_id, Idx_order_id);
			convertView.setOnClickListener(opListener);
			return convertView;
		}
		
		private final View.OnClickListener opListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(mActivity, OrderDetailsActivity.class);
				i.putExtra("param_id", (String)view.getTag(R.id.param_id));
				mActivity.startActivity(i);
			}
		};
	}
}
