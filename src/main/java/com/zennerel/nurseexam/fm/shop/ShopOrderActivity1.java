/*
 * Shows a purchase-confirmation screen for the cart items whose ids arrive in the "ids" intent
 * extra. onCreate sets up the views and then calls goBuy, which posts those ids. On error_code
 * "1", goBuy hands the reply to setNetData, which fills the goods list and keeps the reply's
 * "data" object in obj_json. sumsta combines showData, expressPrice and total from obj_json with
 * the saved address in useraddr to set the shipping fee, the total and which address panel is
 * visible; it runs again whenever the address picker returns OK. The save button validates and
 * calls submit, which posts the order and opens PaySelectActivity with a PayInfo built from the
 * reply; onActivityResult then either logs in again with stored credentials or goes straight to
 * the order list.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.ObjectSaveUtil;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.shop.entity.CatGoodsEntity;
import com.zennerel.nurseexam.fm.shop.entity.UserAddr;
import com.general.tools.payhelper.activity.PaySelectActivity;
import com.general.tools.payhelper.bean.PayInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ShopOrderActivity1 extends SmartActivity implements IInit {

	/**
	 * Request code for the payment screen; onActivityResult tells it apart from the address
	 * picker, which uses request code 1.
	 */
	private static final int REQUEST_CODE = 1000;
	/**
	 * Shown and dismissed only around goBuy; submit and login1 use the base activity's
	 * showProgressDialog and removeProgressDialog instead.
	 */
	private ProgressDialog progressDialog;
	private AsyncHttpUtil mAbHttpUtil;
	private Activity mActivity;
	private ListView listview;
	private ListAdapter mAdapter;
	private List<CatGoodsEntity> listEntity;
	private TextView tv_all_price, txtbuy_name, txtmobile_num, txtaddress_details, tv_expressprice;
	/**
	 * The "data" object of the last successful goBuy reply. It stays null until that reply
	 * arrives, and validateInput, sumsta, submit and onActivityResult all read it.
	 */
	JSONObject obj_json;
	private RelativeLayout Lay_save;
	private LinearLayout lay_addaddr, lay_addreidt, lay_expressprice;
	/**
	 * Cart ids from the launching intent, sent unchanged as cart_ids to both goBuy.do and buy.do.
	 */
	private String ids;
	private boolean notfahs;
	/**
	 * Receipt address saved under the current user's UID; null means none is saved, which makes
	 * sumsta show the add-address panel instead of the address details.
	 */
	private UserAddr useraddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_shop_order1);
		ids = getIntent().getStringExtra("ids");
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("购买");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		// mActivity must be set before initView, which looks up views through it. initView must
		// run before initEvent and initData, because both use the views and the progress dialog it
		// creates.
		mActivity = this;
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		listview = (ListView) mActivity.findViewById(R.id.lv_list);
		tv_all_price = (TextView) mActivity.findViewById(R.id.tv_all_price);
		tv_expressprice = (TextView) mActivity.findViewById(R.id.tv_expressprice);
		Lay_save = (RelativeLayout) mActivity.findViewById(R.id.Lay_save);
		lay_addaddr = (LinearLayout) mActivity.findViewById(R.id.lay_addaddr);
		lay_addreidt = (LinearLayout) mActivity.findViewById(R.id.lay_addreidt);
		lay_expressprice = (LinearLayout) mActivity.findViewById(R.id.lay_expressprice);
		txtbuy_name = (TextView) findViewById(R.id.txtbuy_name);
		txtmobile_num = (TextView) findViewById(R.id.txtmobile_num);
		txtaddress_details = (TextView) findViewById(R.id.txtaddress_details);
		txtaddress_details = (TextView) findViewById(R.id.txtaddress_details);
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {
		// Both address panels open ReceiptInfoActivity with request code 1. onActivityResult
		// rereads the saved address from storage rather than reading anything from the returned
		// intent.
		this.lay_addaddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mActivity, ReceiptInfoActivity.class);
				startActivityForResult(i, 1);
			}
		});

		this.lay_addreidt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mActivity, ReceiptInfoActivity.class);
				startActivityForResult(i, 1);
			}
		});

		this.Lay_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					submit();
				}
			}

		});
	}

	@Override
	public void initData() {
		// The saved address is read before the list loads, so sumsta can use it as soon as the
		// goBuy reply arrives.
		useraddr = (UserAddr) ObjectSaveUtil.readObject(mActivity, AppUser.getInstance().getUserUID());
		listEntity = new ArrayList<CatGoodsEntity>();
		mAdapter = new ListAdapter(mActivity, listEntity);
		listview.setAdapter(mAdapter);
		// With no ids, nothing is requested, the list stays empty and obj_json stays null.
		if (!TextUtils.isEmpty(ids)) {
			goBuy(ids);
		}
	}

	/**
	 * 检验输入的合法性
	 * 
	 */
	public boolean validateInput() {
		// Checks run in order and stop at the first failure, showing one toast. An address is
		// required only when showData is true; after that, the shown total must parse to a
		// positive number. A JSONException while reading showData leaves showdata false, so the
		// address check is skipped.
		boolean flag = true;
		boolean showdata = false;
		try {
			showdata = obj_json != null && obj_json.getBoolean("showData");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (flag && showdata && useraddr == null) {
			showToast("请填写收货信息！");
			flag = false;
		}
		// The total text is the two-decimal string that sumsta wrote, so "0.00" fails here and
		// "12.50" passes.
		if (flag && (TextUtils.isEmpty(tv_all_price.getText().toString()) || Double.parseDouble(tv_all_price.getText().toString()) <= 0.0)) {
			showToast("请选择需要购买的商品！");
			flag = false;
		}
		return flag;
	}

	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			default:
				break;
			}
		};
	};

	private class ListAdapter extends BaseListAdapter<CatGoodsEntity> {

		public ListAdapter(Context context, List<CatGoodsEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getmInflater().inflate(R.layout.view_shoporder_list_item, null);

				holder = new ViewHolder();
				holder.Title = (TextView) convertView.findViewById(R.id.txttitle);
				holder.Price = (TextView) convertView.findViewById(R.id.txtprice);
				holder.amount_view = (TextView) convertView.findViewById(R.id.amount_view);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.layauthor = (LinearLayout) convertView.findViewById(R.id.layauthor);
				holder.txtauthor = (TextView) convertView.findViewById(R.id.txtauthor);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the activity's listEntity, which is the same list passed to the constructor,
			// so changes made in setNetData appear here after notifyDataSetChanged.
			CatGoodsEntity entity = listEntity.get(position);
			holder.Title.setText(entity.getGoods_name());
			holder.Price.setText(entity.getPrice());

			// The picture path is relative and is joined to the server URL with a slash; an empty
			// path shows the placeholder directly without a request.
			if (!TextUtils.isEmpty(entity.getPicture_url())) {
				// A final copy is needed so the anonymous Transformation can reach this row's
				// ImageView.
				final ViewHolder holder1 = holder;
				Transformation transformation = new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						// Scales the downloaded bitmap to the ImageView's current width and keeps
						// its aspect ratio: a 400x300 source in a 200-pixel-wide view becomes
						// 200x150. Before layout the view's width is 0, so the source is returned
						// unscaled.
						int targetWidth = holder1.icon.getWidth();

						double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
						int targetHeight = (int) (targetWidth * aspectRatio);
						Bitmap result;
						if (targetWidth > 0 && targetHeight > 0) {
							result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
							// The source is recycled only when a new bitmap was made.
							// createScaledBitmap can return the same object when the size already
							// matches, and recycling that object would destroy the result.
							if (result != source) {
								source.recycle();
							}
						} else {
							result = source;
						}
						return result;
					}

					@Override
					public String key() {
						// Picasso adds this string to the cache key of the transformed image; it
						// is the same for every row.
						return "transformation desiredWidth";
					}
				};
				Picasso.with(mActivity).load(Tools.getServerUrl() + "/" + entity.getPicture_url()).placeholder(R.drawable.ic_tuli1).transform(transformation).into(holder.icon);
			} else {
				holder.icon.setImageResource(R.drawable.ic_tuli1);
			}
			// INVISIBLE rather than GONE keeps the author row's space, so rows keep the same
			// layout whether or not an author is shown.
			if (TextUtils.isEmpty(entity.getAuthor())) {
				holder.layauthor.setVisibility(View.INVISIBLE);
			} else {
				holder.layauthor.setVisibility(View.VISIBLE);
				holder.txtauthor.setText(entity.getAuthor());
			}
			holder.amount_view.setText(entity.getAmount());

			return convertView;
		}

		private class ViewHolder {
			TextView Title;
			TextView txtauthor;
			TextView amount_view;
			TextView Price;
			ImageView icon;
			LinearLayout layauthor;
		}

	}

	/**
	 * @Description: 去购买
	 * @param ids
	 */
	private void goBuy(String ids) {
		progressDialog.show();
		Ion.with(this).load(Tools.getServerUrl() + "/phone/order/goBuy.do").setBodyParameter("cart_ids", ids).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// Runs for both success and failure, so the dialog is dismissed on every path.
				progressDialog.dismiss();
				// A null result means the request failed and e holds the cause. Otherwise
				// error_code "1" means success, and any other code shows the server's error_msg.
				if (result != null) {
					System.out.println("result:" + result);
					try {
						String status = result.get("error_code").getAsString();
						if ("1".equals(status)) {
							// The Gson object is converted to an org.json JSONObject because
							// setNetData and sumsta work with org.json.
							final JSONObject obj = new JSONObject(result.toString());
							setNetData(obj);
						} else {
							Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		});
	}

	private void setNetData(JSONObject response) {
		try {
			// The list is cleared in place rather than replaced, because the adapter holds this
			// same reference. The "data" field is read as a string and parsed again, and
			// shoppingList is turned into CatGoodsEntity objects by fastjson.
			listEntity.clear();
			JSONObject objjson = new JSONObject(response.getString("data"));
			List<CatGoodsEntity> jarray = JSON.parseArray(objjson.getString("shoppingList"), CatGoodsEntity.class);
			for (int i = 0; i < jarray.size(); i++) {
				CatGoodsEntity obj = jarray.get(i);

				listEntity.add(obj);

			}
			mAdapter.notifyDataSetChanged();
			// Must be set before sumsta, which reads obj_json.
			this.obj_json = objjson;
			sumsta();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 加载地址
	 */
	private void loadaddr() {
		if (useraddr != null) {
			txtbuy_name.setText(useraddr.getBuy_name());
			txtmobile_num.setText(useraddr.getMobile_num());
			txtaddress_details.setText(useraddr.getAddress_province() + useraddr.getAddress_city() + useraddr.getAddress_county() + useraddr.getAddress_details());
			lay_addaddr.setVisibility(View.GONE);
			lay_addreidt.setVisibility(View.VISIBLE);

		} else {

			lay_addaddr.setVisibility(View.VISIBLE);
			lay_addreidt.setVisibility(View.GONE);

		}
	}

	/**
	 * @Description:统计
	 */
	private void sumsta() {
		// Example with total_price "100" and expressPrice "10". If showData is false, the fee is
		// 0.00, the total is 100.00 and both address panels are hidden. If showData is true and
		// the saved zip code matches a listed prefix, the fee is 10.00 and the total is 110.00. If
		// showData is true and the zip code matches none, the fee is 0.00 and the total is 100.00.
		// If showData is true and no address is saved, the add-address panel shows and
		// validateInput later blocks submit.
		try {
			boolean showdata = obj_json.getBoolean("showData");
			// Both amounts arrive as strings and go through Double.parseDouble, so the server must
			// send numeric text.
			double expressPrice = Double.parseDouble(obj_json.getString("expressPrice"));
			double price = Double.parseDouble(obj_json.getJSONObject("total").getString("total_price"));
			// 是否包邮判断
			if (!showdata) { // 无邮费
				tv_expressprice.setText(String.format("%.2f", 0.0));
				tv_all_price.setText(String.format("%.2f", price));
				lay_expressprice.setVisibility(View.GONE);
				lay_addaddr.setVisibility(View.GONE);
				lay_addreidt.setVisibility(View.GONE);
			} else if (useraddr != null) {
				txtbuy_name.setText(useraddr.getBuy_name());
				txtmobile_num.setText(useraddr.getMobile_num());
				txtaddress_details.setText(useraddr.getAddress_province() + useraddr.getAddress_city() + useraddr.getAddress_county() + useraddr.getAddress_details());
				lay_addaddr.setVisibility(View.GONE);
				lay_addreidt.setVisibility(View.VISIBLE);
				if (needsExpressFee(useraddr.getZip_code()) == true) {
					tv_expressprice.setText(String.format("%.2f", expressPrice));
					tv_all_price.setText(String.format("%.2f", price + expressPrice));
					lay_expressprice.setVisibility(View.VISIBLE);
				} else {
					price = Double.parseDouble(obj_json.getJSONObject("total").getString("total_price"));
					tv_expressprice.setText(String.format("%.2f", 0.0));
					tv_all_price.setText(String.format("%.2f", price));
					lay_expressprice.setVisibility(View.GONE);
				}
			} else {
				lay_addaddr.setVisibility(View.VISIBLE);
				lay_addreidt.setVisibility(View.GONE);
				tv_expressprice.setText(String.format("%.2f", 0.0));
				tv_all_price.setText(String.format("%.2f", price));
				lay_expressprice.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 是否在需付运费的区域内
	 * @param code
	 */
	private boolean needsExpressFee(String code) {
		// Each listed code loses its trailing zeros, and the result is compared with the
		// same-length start of the zip code. "150700" becomes "1507", so "150702" matches;
		// "650000" becomes "65", so any code starting with 65 matches. A null or empty code
		// returns false without checking.
		List<String> frelist = new ArrayList<String>();
		frelist.add("650000");
		frelist.add("540000");
		frelist.add("150700");
		boolean flag = false;
		String temp;
		if (!TextUtils.isEmpty(code)) {
			for (String fre : frelist) {
				// region prefix without trailing zeros
				String regex = "0*$";
				temp = fre.replaceAll(regex, "");
				if (temp.equals(code.substring(0, temp.length()))) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * @Description: 下单付钱
	 * @Title: submit
	 */
	public void submit() {
		// Most values are read back from the shown TextViews. total and express_price are
		// therefore the two-decimal strings from sumsta, and address is the joined province, city,
		// county and details text. amount comes from total.amount in obj_json; if that read throws
		// JSONException, the catch at the end runs and no request is sent.
		showProgressDialog();
		try {
			Ion.with(mActivity).load(Tools.getServerUrl() + "/phone/order/buy.do").setBodyParameter("amount", obj_json.getJSONObject("total").getString("amount")).setBodyParameter("total", tv_all_price.getText().toString()).setBodyParameter("cart_ids", ids).setBodyParameter("address", txtaddress_details.getText().toString()).setBodyParameter("buy_name", txtbuy_name.getText().toString()).setBodyParameter("zip_code", useraddr != null ? useraddr.getZip_code() : "")
					.setBodyParameter("mobile_num", txtmobile_num.getText().toString()).setBodyParameter("express_price", tv_expressprice.getText().toString()).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {

				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					removeProgressDialog();
					if (result != null) {
						// Copies the Cookie header of the sent request, not the response, into the
						// "power" preferences under the key "CK".
						System.out.println(result.getHeaders().toString());
						System.out.println(result.getRequest().toString());
						Header[] hders = result.getRequest().getHeaders().toHeaderArray();
						for (int i = 0; i < hders.length; i++) {

							Header h = hders[i];
							System.out.println("name ===" + h.getName());

							// keep the session cookie for later requests
							if (h.getName().equals("Cookie")) {
								SharedPreferences mySharedPreferences = getSharedPreferences("power", Activity.MODE_PRIVATE);
								mySharedPreferences.edit().putString("CK", h.getValue()).commit();
							}
						}
					}
					if (result != null) {
						try {
							// Status "1" opens payment, "0" shows the server's error_msg, "-2"
							// asks the user to log in, "-1" does nothing, and any other status
							// shows a generic toast.
							String status = result.getResult().get("error_code").getAsString();
							if ("1".equals(status)) {
								showToast("订单生成成功！");
								String data = result.getResult().get("data").toString();
								com.alibaba.fastjson.JSONObject obj = JSON.parseObject(data);
								// The app id and the type "01" are set here; every other field
								// comes from the reply's data object. The notify URL is the server
								// URL joined to return_url, and in_trade_no becomes the out trade
								// number.
								PayInfo payInfo = new PayInfo();
								payInfo.setApp_id("YOUR_ALIPAY_APP_ID");
								payInfo.setRsa_private(obj.getString("poiyyuj"));

								payInfo.setNotify_url(Tools.getServerUrl() + obj.getString("return_url"));
								payInfo.setBody(obj.getString("order_name"));
								payInfo.setSubject(obj.getString("order_name"));
								payInfo.setOut_trade_no(obj.getString("in_trade_no"));
								payInfo.setTotal_amount(obj.getString("total"));
								payInfo.setOrder_id(obj.getString("idx_order_id"));
								payInfo.setType("01");

								Intent i = new Intent();
								i.setClass(ShopOrderActivity1.this, PaySelectActivity.class);
								i.putExtra("PAY_INFO", payInfo);
								// The outcome comes back through onActivityResult under
								// REQUEST_CODE.
								startActivityForResult(i, REQUEST_CODE);

							} else if (!"-1".equals(status)) {
								if ("0".equals(status)) {

									showToast(result.getResult().get("error_msg").getAsString());
								} else if ("-2".equals(status)) {
									// OK opens LoginActivity with LoginType "01", and this screen
									// stays open beneath it.
									AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
									builder.setTitle(getString(R.string.app_name));
									builder.setMessage(getString(R.string.msg_on_login));
									builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent i = new Intent();
											i.putExtra("LoginType", "01");
											i.setClass(ShopOrderActivity1.this, LoginActivity.class);
											startActivity(i);
										}
									});
									builder.show();
								} else {
									showToast("未知错误，请联系管理员！");
								}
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
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The address branch needs obj_json because sumsta reads it; if no goBuy reply has arrived
		// yet, the new address is not read here.
		if (resultCode == Activity.RESULT_OK && requestCode == 1 && obj_json != null) {
			useraddr = (UserAddr) ObjectSaveUtil.readObject(mActivity, AppUser.getInstance().getUserUID());
			sumsta();
		}
		// resultCode 1001 with resultStatus "9000" logs in again with the username and password
		// stored in the "login" preferences, but only if a username is present. Every other
		// outcome under REQUEST_CODE, including a cancel, goes straight to the order list. data is
		// read only on the 1001 path.
		if (requestCode == REQUEST_CODE && resultCode == 1001) {

			String result_value = data.getStringExtra("resultStatus");
			if (!TextUtils.isEmpty(result_value) && result_value.equals("9000")) {
				SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
				String username = sharedPreferences.getString("un", "");
				String password = sharedPreferences.getString("pw", "");
				if (!TextUtils.isEmpty(username)) {
					login1(username, password);
				} else {
					opPage();
				}

			} else {
				opPage();
			}
		} else if (requestCode == REQUEST_CODE) {
			opPage();

		}

	}

	/**
	 * Opens MyOrderListActivity and finishes this screen, so it is no longer on the back stack.
	 */
	void opPage() {
		Intent i = new Intent();
		i.setClass(mActivity, MyOrderListActivity.class);
		mActivity.startActivity(i);
		mActivity.finish();
	}

	/**
	 * 登录
	 * 
	 * @param un1
	 * @param pw1
	 */
	public void login1(String un1, String pw1) {
		// Posts the credentials with isphone "1" and empty code and fromurl. Only status "1" fills
		// AppUser through parseResources and opens the order list; any other status just dismisses
		// the dialog and leaves the user here. The Cookie loop reads the header value but keeps
		// nothing.
		showProgressDialog();
		Ion.with(this).load(Tools.getServerUrl() + "/bus_syrj_security_check").setBodyParameter("loginname", un1).setBodyParameter("password", pw1).setBodyParameter("isphone", "1").setBodyParameter("code", "").setBodyParameter("fromurl", "").asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {

			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
				removeProgressDialog();
				if (result != null) {
					try {
						Header[] hders = result.getRequest().getHeaders().toHeaderArray();
						for (int i = 0; i < hders.length; i++) {
							Header h = hders[i];
							if (h.getName().equals("Cookie")) {
								h.getValue();
							}
						}
						String status = result.getResult().get("status").getAsString();
						if ("1".equals(status)) {
							final JSONObject obj = new JSONObject(result.getResult().toString());
							parseResources(obj);
							opPage();
						}
					} catch (JSONException e1) {
						showToast("返回参数异常");
						e1.printStackTrace();
					}
				} else {
					showToast("网络连接失败");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Title: parseResources
	 * @Description: 解析登录后返回后的资源
	 * @param response
	 */
	private void parseResources(JSONObject response) {
		// Replaces the AppUser UID and its Resources object, sets index to two empty strings, and
		// then copies eight named string arrays. An empty array leaves its field unset on the new
		// Resources. getJSONArray throws when a key is missing; the catch then ends the copy, so
		// the UID and earlier arrays are kept and later arrays stay unset.
		try {
			AppUser appUser = AppUser.getInstance();
			appUser.setUserUID(response.getString("userUID"));
			appUser.setR(new AppUser.Resources());
			JSONObject jResources = response.getJSONObject("resources");
			String index[] = { "", "" };
			appUser.getR().setIndex(index);
			JSONArray jMyPlan = jResources.getJSONArray("myPlan");
			if (jMyPlan != null && jMyPlan.length() > 0) {
				String strMyPlan[] = new String[jMyPlan.length()];
				for (int i = 0; i < jMyPlan.length(); i++) {
					strMyPlan[i] = jMyPlan.getString(i);
				}
				appUser.getR().setMyPlan(strMyPlan);
			}

			JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");
			if (jMyFalseExam != null && jMyFalseExam.length() > 0) {
				String strMyFalseExam[] = new String[jMyFalseExam.length()];
				for (int i = 0; i < jMyFalseExam.length(); i++) {
					strMyFalseExam[i] = jMyFalseExam.getString(i);
				}
				appUser.getR().setMyFalseExam(strMyFalseExam);
			}

			JSONArray jMessage = jResources.getJSONArray("message");
			if (jMessage != null && jMessage.length() > 0) {
				String strMessage[] = new String[jMessage.length()];
				for (int i = 0; i < jMessage.length(); i++) {
					strMessage[i] = jMessage.getString(i);
				}
				appUser.getR().setMessage(strMessage);
			}

			JSONArray jTestOnline = jResources.getJSONArray("testOnline");
			if (jTestOnline != null && jTestOnline.length() > 0) {
				String strTestOnline[] = new String[jTestOnline.length()];
				for (int i = 0; i < jTestOnline.length(); i++) {
					strTestOnline[i] = jTestOnline.getString(i);
				}
				appUser.getR().setTestOnline(strTestOnline);
			}

			JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
			if (jWeakKnolodge != null && jWeakKnolodge.length() > 0) {
				String strWeakKnolodge[] = new String[jWeakKnolodge.length()];
				for (int i = 0; i < jWeakKnolodge.length(); i++) {
					strWeakKnolodge[i] = jWeakKnolodge.getString(i);
				}
				appUser.getR().setWeakKnolodge(strWeakKnolodge);
			}

			JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
			if (jScoresRank != null && jScoresRank.length() > 0) {
				String strScoresRank[] = new String[jScoresRank.length()];
				for (int i = 0; i < jScoresRank.length(); i++) {
					strScoresRank[i] = jScoresRank.getString(i);
				}
				appUser.getR().setScoresRank(strScoresRank);
			}

			JSONArray jVideo = jResources.getJSONArray("video");
			if (jVideo != null && jVideo.length() > 0) {
				String strVideo[] = new String[jVideo.length()];
				for (int i = 0; i < jVideo.length(); i++) {
					strVideo[i] = jVideo.getString(i);
				}
				appUser.getR().setVideo(strVideo);
			}

			JSONArray jUserInfo = jResources.getJSONArray("userInfo");
			if (jUserInfo != null && jUserInfo.length() > 0) {
				String strUserInfo[] = new String[jUserInfo.length()];
				for (int i = 0; i < jUserInfo.length(); i++) {
					strUserInfo[i] = jUserInfo.getString(i);
				}
				appUser.getR().setUserInfo(strUserInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
