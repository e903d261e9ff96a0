/*
 * Fetches the signed-in user's profile from the server and shows it as a list of label and value
 * rows. onCreateView inflates the layout, finds the ListView and builds the progress dialog before
 * calling send(). send() shows that dialog and posts the user id with Ion. A reply whose status is
 * "1" is parsed into a Gson JsonObject, re-parsed as an org.json JSONObject and passed to
 * setNetData. setNetData turns it into SettingEntity rows and sets a new MyAdapter on the list.
 * Any other reply shows a toast.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySettingCF extends Fragment implements IInit {
	private Activity mActivity = null;
	private View myView;

	private ListView listview;

	private MyAdapter mAdapter;

	private AsyncHttpUtil mAbHttpUtil = null;

	private ProgressDialog progressDialog;

	private final int[] BG = new int[] { R.color.plan_blue,
			R.color.plan_green, R.color.plan_green, R.color.plan_orange,
			R.color.red };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		myView = inflater.inflate(R.layout.cf_my_setting, null);
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		initView();
		initEvent();
		// The dialog must exist before send() runs, because send() calls show() on it at once.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		// Touches outside do not close the dialog; only the request callback dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);

		send();
		return myView;
	}

	@Override
	public void initView() {
		listview = (ListView) myView.findViewById(R.id.listview);
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {
		// Sets an empty adapter. setNetData later replaces it with a fresh adapter rather than
		// filling this list.
		List<SettingEntity> list = new ArrayList<SettingEntity>();

		mAdapter = new MyAdapter(mActivity, list);
		listview.setAdapter(mAdapter);
	}

	/**
	 * 向界面填充数据
	 * 
	 * @param response
	 */
	private void setNetData(JSONObject response) {

		// The rows appear in the order they are added here: login name, card numbers, name, sex,
		// school, class, phone and ID card.
		List<SettingEntity> list = new ArrayList<SettingEntity>();
		// Any missing key makes getString or getJSONArray throw. Because the adapter is set only
		// at the end, a failed parse shows no rows at all, not a partial list.
		try {
			String loginName = response.getString("loginName");
			SettingEntity SEloginName = new SettingEntity();
			SEloginName.name = "用户名:";
			SEloginName.value = loginName;
			list.add(SEloginName);

			JSONArray arr = response.getJSONArray("cardNos");
			String cardNo = "";
			// Joins the card numbers with a comma between entries and none at the end. For
			// example, ["A","B","C"] gives "A,B,C", and an empty array leaves an empty string.
			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					cardNo += arr.getString(i);
					if (i != (arr.length() - 1)) {
						cardNo += ",";
					}
				}
			}
			SettingEntity SEcardNo = new SettingEntity();
			SEcardNo.name = "卡号:";
			SEcardNo.value = cardNo;
			list.add(SEcardNo);

			String name = response.getString("name");
			SettingEntity SEname = new SettingEntity();
			SEname.name = "姓名:";
			SEname.value = name;
			list.add(SEname);

			String sex = response.getString("sex");
			SettingEntity SEsex = new SettingEntity();
			SEsex.name = "性别:";
			SEsex.value = sex;
			list.add(SEsex);

			String school = response.getString("school");
			SettingEntity SEschool = new SettingEntity();
			SEschool.name = "学校:";
			SEschool.value = school;
			list.add(SEschool);

			String strclass = response.getString("class");
			SettingEntity SEstrclass = new SettingEntity();
			SEstrclass.name = "班级:";
			SEstrclass.value = strclass;
			list.add(SEstrclass);

			String phone = response.getString("phone");
			SettingEntity SEphone = new SettingEntity();
			SEphone.name = "手机号码:";
			SEphone.value = phone;
			list.add(SEphone);

			String idCard = response.getString("idCard");
			SettingEntity SEidCard = new SettingEntity();
			SEidCard.name = "身份证号:";
			SEidCard.value = idCard;
			list.add(SEidCard);

			// Each successful reply replaces the previous adapter.
			mAdapter = new MyAdapter(mActivity, list);
			listview.setAdapter(mAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 访问服务器，返回个人信息
	private void send() {
		// The callback below dismisses the dialog first, so it closes on both success and failure.
		progressDialog.show();
		// The request is bound to this fragment. It posts the userUID form field, and the reply
		// body is parsed as a Gson JsonObject.
		Ion.with(MySettingCF.this)
				.load(Tools.getServerUrl() + "/perInfo/getUserInfo.do")
				.setBodyParameter("userUID", Tools.getUserId(mActivity))
				.asJsonObject()
				.setCallback(
						new FutureCallback<com.google.gson.JsonObject>() {
							@Override
							public void onCompleted(final Exception e,
									com.google.gson.JsonObject result) {

								progressDialog.dismiss();
								// Ion passes a null result when the request or parsing fails, and
								// the cause is then in e.
								if (result != null) {
									System.out.println("result:" + result);
									try {
										String status = result.get("status")
												.getAsString();

										if ("1".equals(status)) {
											// The Gson object is converted to an org.json object
											// by way of its string form, because setNetData takes
											// an org.json JSONObject.
											JSONObject obj = new JSONObject(
													result.toString());
											setNetData(obj);
										} else {
											// Any status other than "1" shows the server's own
											// "msg" text.
											Toast.makeText(mActivity,
													result.get("msg")
															.getAsString(),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException jsonException) {
										jsonException.printStackTrace();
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
	 * Renders SettingEntity rows, using the list and inflater held by BaseListAdapter.
	 */
	private class MyAdapter extends BaseListAdapter<SettingEntity> {

		public MyAdapter(Context context) {
			super(context);
		}
		
		public MyAdapter(Context context, List<SettingEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GirdHolder holder;
			// Inflates a row only when no recycled view is given. It caches the two TextViews in
			// the view's tag so that reused rows skip findViewById.
			if (convertView == null) {
				convertView = this.getmInflater().inflate(
						R.layout.list_item_setting, null);
				holder = new GirdHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);

				convertView.setTag(holder);
			} else {
				holder = (GirdHolder) convertView.getTag();
			}

			holder.name.setText(this.getList().get(position).name);
			holder.value.setText(this.getList().get(position).value);

			return convertView;
		}

		private class GirdHolder {
			TextView name;
			TextView value;
		}
	}
	
	/**
	 * One displayed row: a fixed label and the value taken from the server reply.
	 */
	private class SettingEntity {
		String name;
		String value;
	}
}
