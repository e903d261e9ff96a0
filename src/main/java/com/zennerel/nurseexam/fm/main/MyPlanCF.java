/*
 * Shows the user's study plans as colored rows fetched from the server. onCreateView creates the
 * progress dialog and calls send(), which posts the user id to /phoneplan/list.do. When status is
 * "1", the Gson result is reparsed as org.json and handed to setNetData. That method builds
 * PlanEntity rows and installs a new MyAdapter. Each row shows an end date, a text made of type
 * and percentage, and a background taken from BG by the server's color name.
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

public class MyPlanCF extends Fragment implements IInit{
	private View myView;
	private Activity mActivity= null;
	private ListView listview;
	private AsyncHttpUtil mAbHttpUtil = null;
	private MyAdapter mAdapter;
	/**
	 * The indices mean 0 blue, 1 and 2 green, 3 orange and 4 red. setNetData uses indices 0, 2, 3
	 * and 4, and initData cycles through all five with i % 5.
	 */
	private final int[] BG = new int[]{
			R.color.plan_blue,R.color.plan_green,R.color.plan_green,R.color.plan_orange,R.color.red
	};
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mActivity = getActivity();
		myView = inflater.inflate(R.layout.cf_my_plan, null);
		mAbHttpUtil =AsyncHttpUtil.getInstance();
		
		initView();
		initEvent();
		// The dialog is built before send() because send shows it at once and its callback
		// dismisses it.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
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
		List<PlanEntity> list = new ArrayList<PlanEntity>();
		// Builds ten sample rows. Each percent text ends in i followed by "0%", so i = 3 gives
		// "30%", and the color is BG[i % 5], so i = 7 takes BG[2].
		for (int i = 0; i < 10; i ++){
			PlanEntity plan = new PlanEntity();
			plan.date = "2014年2月22日";
			plan.percent = "同步练习"+String.valueOf(i)+"0%";
			plan.bgColor = BG[i%BG.length];
			list.add(plan);
		}
		mAdapter = new MyAdapter(mActivity, list);
		listview.setAdapter(mAdapter);
	}
	
	private void setNetData(JSONObject response){
		List<PlanEntity> list = new ArrayList<PlanEntity>();	
		try {
			// "data" must be an array whose elements each carry endDate, type, percentage and
			// color. One missing key throws JSONException, which is caught below before the
			// adapter is set, so the list then keeps its previous contents.
			JSONArray jarray = response.getJSONArray("data");
			for(int i = 0;i<jarray.length();i++)
			{
				PlanEntity plan = new PlanEntity();
				plan.date=jarray.getJSONObject(i).getString("endDate");
				// Type and percentage are joined directly with no separator between them.
				plan.percent = jarray.getJSONObject(i).getString("type")+jarray.getJSONObject(i).getString("percentage");
				// "yellow" maps to the orange resource. Any unrecognized color falls back to red,
				// the same as "red".
				if("red".equals(jarray.getJSONObject(i).getString("color"))){
					plan.bgColor = BG[4];
				}else if("yellow".equals(jarray.getJSONObject(i).getString("color"))){
					plan.bgColor = BG[3];
				}else if("green".equals(jarray.getJSONObject(i).getString("color"))){
					plan.bgColor = BG[2];
				}else if("blue".equals(jarray.getJSONObject(i).getString("color"))){
					plan.bgColor = BG[0];
				}else{
					plan.bgColor = BG[4];
				}
				list.add(plan);
			}
			// Each successful response replaces the adapter and its list rather than adding to the
			// old one.
			mAdapter = new MyAdapter(mActivity, list);
			listview.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void send() {
		progressDialog.show();
		Ion.with(this).load(Tools.getServerUrl() + "/phoneplan/list.do")
				.setBodyParameter("userUID",Tools.getUserId(mActivity))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("status")
										.getAsString();
								// Only status "1" counts as success; any other status shows the
								// server's msg as a toast.
								if ("1".equals(status)) {
									
									// The Gson object is turned into text and parsed again because
									// setNetData reads org.json types.
									JSONObject obj = new JSONObject(result.toString());
									MyPlanCF.this.setNetData(obj);
								}else{
									Toast.makeText(mActivity, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Binds PlanEntity rows to the plan item layout, caching the two text views in a holder kept
	 * as the row's tag.
	 */
	private class MyAdapter extends BaseListAdapter<PlanEntity>{
		public MyAdapter(Context context) {
			super(context);
		}
		public MyAdapter(Context context, List<PlanEntity> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GirdHolder holder = null;
			if (convertView == null) {
				convertView = getmInflater().inflate(R.layout.listview_item_my_plan, null);
				holder = new GirdHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.percent = (TextView) convertView.findViewById(R.id.percent);
				convertView.setTag(holder);
			}else{
				holder = (GirdHolder) convertView.getTag();
			}
			holder.date.setText(getList().get(position).date);
			holder.percent.setText(getList().get(position).percent);
			// bgColor holds a color resource id, so it is applied as a background resource rather
			// than as a color value.
			holder.percent.setBackgroundResource(getList().get(position).bgColor);
			return convertView;
		}
		private class GirdHolder{
			TextView date;
			TextView percent;
		}
	}
	private class PlanEntity{
		String date;
		String percent;
		int bgColor;
	}

}
