/*
 * Shows a home-screen grid of menu tiles loaded from the server, plus a button that opens a QR
 * scanner. onCreateView finds the views, wires the listeners and binds an empty list to the
 * adapter. onResume then calls send, which fetches the menu with Ion and hands a successful
 * response to setNetData. setNetData refills that same list, pads it to whole rows of three and
 * refreshes the grid. For each entry the adapter picks a drawable by type and code, greys out
 * entries not owned, and attaches opListener (which routes by menu code to exam, video, ranking or
 * shop screens after checking AppUser entitlements) or ashListener (which opens the shop); showQR
 * turns a scanned string into a web page or question screen.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.main.video.VideoActivity;
import com.zennerel.nurseexam.fm.shop.Adapter.MyGridView;
import com.zennerel.nurseexam.fm.shop.OrderListActivity;
import com.zennerel.nurseexam.fm.shop.ShopHomeActivity;
import com.zennerel.nurseexam.fm.testonline.activity.ChapterTestActivity;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.fm.testonline.chongcishijuan.CCSJActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestActivity;
import com.zennerel.nurseexam.fm.testonline.mymistakes.MyMistakesActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;
import com.zennerel.nurseexam.fm.testonline.ranking.RankingActivity;
import com.zennerel.nurseexam.fm.testonline.weakness.WeaknessActivity;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexCFNew extends Fragment implements IInit {

	public static final int LOGOUT = 7;
	public static final int MYMISTAKE = 2;
	public static final int MYPLAN = 5;
	public static final int MYVIDEO = 6;
	public static final int ONLINETK = 1;
	public static final int RANKING = 3;
	public static final int WEAKNESS = 4;

	/**
	 * Set in onCreateView, so getInstance returns the most recently created fragment and null
	 * before any has been created.
	 */
	private static IndexCFNew instance;
	private Activity mActivity = null;

	public Handler handler;
	public Handler handler2;

	private LinearLayout qrCodeBtn;
	private LinearLayout qrCodeBtn1;
	private LinearLayout ll_bottom;

	public static IndexCFNew getInstance() {
		return instance;
	}

	private ProgressDialog progressDialog;
	private MyGridView listView;
	private List<menuEntity> listEntity;
	private MenuGridViewAdapter mAdapter;

	private ImageView imgbreak;

	private View myView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity must be assigned before initView, which builds the ProgressDialog from it.
		mActivity = getActivity();
		instance = this;
		myView = inflater.inflate(R.layout.cf_indexnew, null);
		// Order matters: initEvent and initData use the views that initView looks up.
		initView();
		initEvent();
		initData();
		return myView;

	}

	@Override
	public void initView() {

		qrCodeBtn = (LinearLayout) myView.findViewById(R.id.qrCodeBtn);
		qrCodeBtn1 = (LinearLayout) myView.findViewById(R.id.qrCodeBtn1);
		ll_bottom = (LinearLayout) myView.findViewById(R.id.ll_bottom);

		imgbreak = (ImageView) myView.findViewById(R.id.imgbreak);

		listView = (MyGridView) myView.findViewById(R.id.listView);
		listView.setGravity(Gravity.CENTER);
		listView.setHorizontalSpacing(1);
		listView.setVerticalSpacing(1);
		// Created once per view; send shows it before each request and the callback dismisses it.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void initEvent() {

		qrCodeBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开扫码界面
				Intent i = new Intent(mActivity, CaptureActivity.class);
				// Started through the host activity, so the scan result reaches the activity's
				// onActivityResult rather than this fragment's; request code 0.
				mActivity.startActivityForResult(i, 0);
			}
		});

		imgbreak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void initData() {
		// The adapter keeps this same list object, so setNetData changes it in place and only
		// needs notifyDataSetChanged.
		listEntity = new ArrayList<menuEntity>();
		mAdapter = new MenuGridViewAdapter(mActivity, listEntity);
		listView.setAdapter(mAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is requested again on every resume, including on return from any screen opened
		// here.
		send();
	}

	private void setNetData(JSONObject response) {
		try {
			// Cleared first so repeated resumes do not append duplicate tiles.
			listEntity.clear();
			// fastjson parses the "data" string into menuEntity objects; if the key is missing,
			// getString throws a JSONException, which is caught below, and the refresh and QR
			// check are skipped.
			List<menuEntity> jarray = JSON.parseArray(
					response.getString("data"), menuEntity.class);
			for (int i = 0; i < jarray.size(); i++) {
				listEntity.add(jarray.get(i));
			}

			// 用空白项补齐，使每行三个
			int j = 0;
			// Padding count: 7 entries gives mod 1, so j = 2 and the grid holds 9; 6 entries gives
			// mod 0 and no padding.
			int mod = listEntity.size() % 3;

			if (mod == 0) {
				j = mod;
			} else {
				j = 3 - mod;
			}
			while (j > 0) {
				menuEntity obj = new menuEntity();
				obj.setMenu_name("");
				// Menu code "0" marks a filler cell; getView hides its icon and texts and attaches
				// no listener.
				obj.setMenu_code("0");
				listEntity.add(obj);
				j--;
			}

			mAdapter.notifyDataSetChanged();
			// Only the value "0" hides the bottom QR bar; any other value leaves its visibility
			// unchanged.
			if (response.getString("if_show_qr_code").equals("0")) {
				ll_bottom.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showQR(String qrcode) {
		// Splits on '?' or '='. For "path?k=A_123" the parts are "path", "k" and "A_123"; then
		// "A_123" splits on '_' into key "A" and value "123".
		String[] idcode = qrcode.split("\\?|\\=");

		if (idcode.length == 3) {
			String[] values = idcode[2].split("\\_");
			if (values.length == 2) {
				String key = values[0];
				String value = values[1];
				// The key is compared case-insensitively, so "a_123" is handled the same as
				// "A_123".
				if (key.toUpperCase().equals("A")) {

					String url = String.format(
							"/phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=%s",
							value);
					Intent intent = new Intent();
					intent.setClass(mActivity, UserShowWebPageActivity.class);
					intent.putExtra("weburl", url);
					intent.putExtra("title", "");
					startActivity(intent);
					return;
				} else if (key.toUpperCase().equals("B")) {
					// Key B opens a static page named after the value and uses the value as the
					// title prefix.
					String url = String.format("/upload/html/history/%s.html",
							value);
					String title = String.format("%s年护士执业考试", value);
					Intent intent = new Intent();
					intent.setClass(mActivity, UserShowWebPageActivity.class);
					intent.putExtra("weburl", url);
					intent.putExtra("title", title);
					startActivity(intent);
					return;
				}

			}
		}
		// Any string that does not have exactly three parts, a two-part underscore value, and key
		// A or B is passed unchanged to QuestionActivity.
		Intent i = new Intent();
		i.setClass(mActivity, QuestionActivity.class);
		i.putExtra("qrcode", qrcode);
		i.putExtra("class", "MainActivity");
		startActivity(i);
	}

	private void send() {
		progressDialog.show();

		// 执行网络请求
		Ion.with(this).load(Tools.getServerUrl() + "/phone/menu/getMenuList.do")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Dismissed before checking the outcome, so the dialog closes on both
						// success and failure.
						progressDialog.dismiss();
						// A null result means the request failed, and e holds the cause.
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("error_code")
										.getAsString();
								// error_code "1" means success; any other code shows the server's
								// error_msg as a toast.
								if ("1".equals(status)) {
									// Round-trips through a string to convert the Gson object into
									// the org.json type that setNetData takes.
									JSONObject obj = new JSONObject(
											result.toString());
									setNetData(obj);
								} else {
									Toast.makeText(
											mActivity,
											result.get("error_msg")
													.getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							Toast.makeText(mActivity, "网络连接失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 扩展组件显示到GridView上的数据适配器
	 */

	public class MenuGridViewAdapter extends BaseAdapter {

		/**
		 * Builds a drawable name from the entry. Type "04" with code "010" gives
		 * "new_menu_04_010", as does type "02" with code "010"; other types such as "01" give
		 * "new_menu_01". An entry whose is_hasd is not "1" gets "_ash" appended, e.g.
		 * "new_menu_01_ash". Returns false when no drawable of that name exists.
		 */
		public boolean bindimg(ImageView image, menuEntity obj) {
			Resources res = getResources();
			String s = "new_menu_" + obj.getMenu_code();
			String magname;

			if (obj.getType().equals("04")) {
				magname = "new_menu_" + obj.getType().toLowerCase() + "_" +
						obj.getMenu_code().toLowerCase();
			} else if (obj.getType().equals("02") && obj.getMenu_code().equals("010")){
                magname = "new_menu_" + obj.getType().toLowerCase() + "_" +
                        obj.getMenu_code().toLowerCase();
            }else{
				magname = "new_menu_" + obj.getType().toLowerCase();
			}

			if (!obj.getIs_hasd().equals("1"))
				magname = magname + "_ash";

			// getIdentifier returns 0 when there is no such drawable; getView then hides the tile.
			int id = res.getIdentifier(magname, "drawable",
					mActivity.getPackageName());

			if (id != 0) {
				image.setImageResource(id);
				return true;
			}
			return false;
		}

		private Context context;
		private List<menuEntity> listitem;

		public MenuGridViewAdapter(Context context, List<menuEntity> listitem) {
			this.context = context;
			this.listitem = listitem;
		}

		@Override
		public int getCount() {
			return listitem.size();
		}

		@Override
		public Object getItem(int position) {
			return listitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new cell only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_mune_grid_item, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgview);
			TextView namev = (TextView) convertView.findViewById(R.id.txtmenu_name);
			TextView namev1 = (TextView) convertView.findViewById(R.id.txtchildren_menu_name);
			menuEntity map = listitem.get(position);
			// A recycled cell may carry the listener of the entry it showed before.
			convertView.setOnClickListener(null);
			// Short-circuit: filler entries with code "0" never reach bindimg.
			if (!map.getMenu_code().equals("0") && bindimg(imageView, map)) {
				imageView.setVisibility(View.VISIBLE);
				namev.setVisibility(View.VISIBLE);
				namev1.setVisibility(View.VISIBLE);
				namev.setText(map.getMenu_name());
				namev1.setText(map.getChildren_menu_name());
				// These tags carry the entry's data to opListener and ashListener, which read them
				// back from the clicked view.
				convertView.setTag(R.id.menu_code, map.getMenu_code());
				convertView.setTag(R.id.menu_type, map.getType());
				convertView.setTag(R.id.menu_name, map.getMenu_name());// 标题
				if (map.getIs_hasd().equals("1"))
					convertView.setOnClickListener(opListener); // 已开通的
				else {
					// An unowned entry of type "04" gets no listener, so tapping it does nothing.
					if (!map.getType().equals("04")) {
						convertView.setOnClickListener(ashListener); // 未开通的跳转到商城
					}
				}
			} else {
				imageView.setVisibility(View.INVISIBLE);
				namev.setVisibility(View.INVISIBLE);
				namev1.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Routes a tap by the menu_code tag. Exam codes are gated by IsExist on the user's
		 * online-test names; codes 060, 070 and 080 use the "全国模考" entitlement and differ only in
		 * ExamType. Code 081 opens without any check. Codes 090 to 130 require a non-empty video
		 * list and differ only in VideoType; 140 requires scoresRank. Codes not listed do nothing.
		 */
		private final View.OnClickListener opListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String menu_code = (String) v.getTag(R.id.menu_code);
				String menu_name = (String) v.getTag(R.id.menu_name);
				if (menu_code.equals("010")) {// 同步练习
					// If IsExist is false, nothing opens and no message is shown.
					if (IsExist("同步练习")) {
						Intent i = new Intent();
						i.putExtra("ExamName", menu_name);
						i.setClass(mActivity, ChapterTestActivity.class);
						startActivity(i);
					}
				} else if (menu_code.equals("020")) {// 冲刺试卷
					if (IsExist("冲刺试卷")) {
						Intent i = new Intent();
						i.putExtra("ExamName", menu_name);
						i.setClass(mActivity, CCSJActivity.class);
						startActivity(i);
					}
				} else if (menu_code.equals("030")) {// 模拟试卷
					if (IsExist("模拟试卷")) {
						Intent i = new Intent();
						i.putExtra("ExamName", menu_name);
						i.setClass(mActivity, ModelTestActivity.class);
						startActivity(i);
					}
				} else if (menu_code.equals("040")) {// 全国模考考试
					if (IsExist("全国模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "3");
						i.putExtra("ExamName", menu_name);
						startActivity(i);
					}
				} else if (menu_code.equals("050")) {// 预测试卷
					if (IsExist("预测试卷")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "7");
						i.putExtra("ExamName", menu_name);
						startActivity(i);
					}
				} else if (menu_code.equals("060")) {
					if (IsExist("全国模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "9");
						i.putExtra("ExamName", menu_name);
						startActivity(i);
					}
				} else if (menu_code.equals("070")) {
					if (IsExist("全国模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "8");
						i.putExtra("ExamName", menu_name);
						startActivity(i);
					}
				} else if (menu_code.equals("080")) {
					if (IsExist("全国模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "11");
						i.putExtra("ExamName", menu_name);
						startActivity(i);
					}
				} else if (menu_code.equals("081")) {
					Intent i = new Intent();
					i.setClass(mActivity, QGMKActivity.class);
					i.putExtra("ExamType", "12");
					i.putExtra("ExamName", menu_name);
					startActivity(i);
				} else if (menu_code.equals("090")) {// 视频专区
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getVideo() != null
							&& appUser.getR().getVideo().length != 0) {
						Intent i = new Intent();
						i.putExtra("VideoType", "00000005");
						i.putExtra("VideoName", menu_name);
						i.setClass(mActivity, VideoActivity.class);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制视频培训");
					}
				} else if (menu_code.equals("100")) {// 视频专区
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getVideo() != null
							&& appUser.getR().getVideo().length != 0) {
						Intent i = new Intent();
						i.putExtra("VideoType", "00000003");
						i.setClass(mActivity, VideoActivity.class);
						i.putExtra("VideoName", menu_name);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制视频培训");
					}
				} else if (menu_code.equals("110")) {// 视频专区
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getVideo() != null
							&& appUser.getR().getVideo().length != 0) {
						Intent i = new Intent();
						i.putExtra("VideoType", "00000006");
						i.setClass(mActivity, VideoActivity.class);
						i.putExtra("VideoName", menu_name);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制视频培训");
					}
				} else if (menu_code.equals("120")) {// 视频专区
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getVideo() != null
							&& appUser.getR().getVideo().length != 0) {
						Intent i = new Intent();
						i.putExtra("VideoType", "00000002");
						i.setClass(mActivity, VideoActivity.class);
						i.putExtra("VideoName", menu_name);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制视频培训");
					}
				} else if (menu_code.equals("130")) {// 视频专区
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getVideo() != null
							&& appUser.getR().getVideo().length != 0) {
						Intent i = new Intent();
						i.putExtra("VideoType", "00000004");
						i.setClass(mActivity, VideoActivity.class);
						i.putExtra("VideoName", menu_name);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制视频培训");
					}
				} else if (menu_code.equals("140")) {// 成绩排行
					final AppUser appUser = AppUser.getInstance();
					if (appUser.getR().getScoresRank() != null
							&& appUser.getR().getScoresRank().length != 0) {
						Intent i = new Intent();
						i.setClass(mActivity, RankingActivity.class);
						startActivity(i);
					} else {
						((SmartActivity) getActivity()).showToast("您没有定制成绩排名");
					}
				} else if (menu_code.equals("150")) {// 我的错题
					Intent i = new Intent();
					i.putExtra("ExamName", menu_name);
					i.setClass(mActivity, MyMistakesActivity.class);
					startActivity(i);
				} else if (menu_code.equals("160")) {// 薄弱项 消除薄弱项
					Intent i = new Intent();
					i.putExtra("ExamName", menu_name);
					i.setClass(mActivity, WeaknessActivity.class);
					startActivity(i);
				}else if (menu_code.equals("170")) {   // 商品列表
					Intent i = new Intent();
					i.setClass(mActivity, ShopHomeActivity.class);
					startActivity(i);
				}else if (menu_code.equals("180")) {   // 订单列表
					Intent i = new Intent();
					i.setClass(mActivity, OrderListActivity.class);
					startActivity(i);
				}

			}
		};

		/**
		 * Used for entries the user does not have; it opens the shop and passes the entry's type
		 * so the shop can use it.
		 */
		private final View.OnClickListener ashListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.setClass(mActivity, ShopHomeActivity.class);
				i.putExtra("menu_type", (String) v.getTag(R.id.menu_type));
				startActivity(i);

			}
		};

		/**
		 * Maps the name to the identical string, only for the six names listed. An unrecognised
		 * name leaves temp null, so equals fails for every entry and the result is false. A null
		 * test list also returns false. Otherwise it runs a linear search that stops at the first
		 * match.
		 */
		private boolean IsExist(String name) {
			AppUser user = AppUser.getInstance();
			AppUser.Resources r = user.getR();
			String[] s = r.getTestOnline();
			String temp = null;
			if (null == s) {
				return false;
			} else {
				if (name.equals("同步练习")) {// 同步练习
					temp = "同步练习";
				} else if (name.equals("模拟试卷")) {// 模拟试卷
					temp = "模拟试卷";
				} else if (name.equals("冲刺试卷")) {// 冲刺试卷
					temp = "冲刺试卷";
				} else if (name.equals("预测试卷")) {// 预测试卷
					temp = "预测试卷";
				} else if (name.equals("本校模考")) {// 本校模考
					temp = "本校模考";
				} else if (name.equals("全国模考")) {// 全国模考
					temp = "全国模考";
				}
				boolean bb = false;
				for (int i = 0; i < s.length; i++) {
					if (s[i].equals(temp)) {
						bb = true;
						break;
					}
				}
				return bb;
			}
		}

	}

}
