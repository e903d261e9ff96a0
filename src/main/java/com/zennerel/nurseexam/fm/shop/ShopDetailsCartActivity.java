/*
 * Shows the product passed as the "entity" extra. On confirm, it posts the product's id, type and
 * price to insertCart.do behind a progress dialog. An error_code of "1" opens ShopCartActivity
 * with the same product and closes this page. Any other code shows the server's error_msg, and no
 * response at all shows a network error. Setup runs initView, initEvent, then initData, because
 * the later steps use the views and dialog created first.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.entity.beyEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 在线购物--加入购物车：确认后提交insertCart.do，成功后进入购物车
 */
public class ShopDetailsCartActivity extends SmartActivity implements IInit {

	/**
	 * Kept for the dialog, the toasts and the intent inside the network callback, where this would
	 * refer to the callback object.
	 */
	private Activity mActivity;
	private ProgressDialog progressDialog;
	private TextView txtname, txtprice;
	private Button btnsbmint;
	private beyEntity beyentity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_shop_details_cart);
		beyentity = (beyEntity) getIntent().getSerializableExtra("entity");

		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("加入购物车");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);

		// Assigned before initView, which builds the progress dialog with it.
		mActivity = this;
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		txtname = (TextView) findViewById(R.id.txtname);
		txtprice = (TextView) findViewById(R.id.txtprice);
		btnsbmint = (Button) findViewById(R.id.btnsbmint);
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		// Touching outside the dialog does not dismiss it while the request runs.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {
		btnsbmint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is only enabled when initData found a product, so beyentity is set
				// here.
				insertCart(beyentity.getId(), beyentity.getType(), beyentity.getPrice());
			}
		});
	}

	@Override
	public void initData() {
		// 详情未加载完时没有商品，不能加入购物车
		if (beyentity == null) {
			btnsbmint.setEnabled(false);
			return;
		}
		txtname.setText(beyentity.getName());
		txtprice.setText(beyentity.getPrice());
	}

	/**
	 * 添加购物车
	 */
	private void insertCart(String goods_id, String goods_type, String price) {
		// Shown before the request; every path in the callback dismisses it first.
		progressDialog.show();
		Ion.with(this)
		.load(Tools.getServerUrl() + "/phone/order/insertCart.do")
		.setBodyParameter("goods_id", goods_id)
		.setBodyParameter("goods_type", goods_type)
		.setBodyParameter("price", price)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				progressDialog.dismiss();
				// A null result covers both a failed request and a reply that is not valid JSON.
				if (result != null) {
					String status = result.get("error_code").getAsString();
					if ("1".equals(status)) {
						Intent i = new Intent();
						i.putExtra("entity", beyentity);
						i.setClass(mActivity, ShopCartActivity.class);
						startActivity(i);
						// Finishing removes this page, so going back from the cart skips it.
						finish();
					} else {
						Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
