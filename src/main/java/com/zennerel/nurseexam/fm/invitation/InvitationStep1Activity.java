/*
 * First step of inviting friends: shows an HTML text and a single-choice list of majors loaded
 * from the server. The title bar's next view moves on to InvitationStep2Activity with the chosen
 * major's name and id. The selection lives in the inner adapter's states map, keyed by row
 * position as a string. getVallue and getName find the true entry there and read the matching row.
 * onResume reloads the list each time, and a RESULT_OK reply from step 2 closes this screen too.
 */
package com.zennerel.nurseexam.fm.invitation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.machine.MachineTypeInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InvitationStep1Activity extends SmartActivity implements IInit {
	final String majorm_name = "", major_id = "";
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	Activity mContext;
	private WebView txt_content;

	private ProgressDialog progressDialog;
	private AsyncHttpUtil mAbHttpUtil;
	private List<MachineTypeInfo> listEntity;
	private ListView listview;
	private ListAdapter mAdapter;
	public View rightview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_invitation_step1);
		mContext = this;

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("邀请好友");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);

		// The next view is added to the title bar; its click checks that a major is chosen, then
		// starts step 2 with request code 1 so onActivityResult can see its result.
		rightview = mInflater.inflate(R.layout.view_next, null);
		rightview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {

					Intent i = new Intent(mContext, InvitationStep2Activity.class);
					i.putExtra("majorm_name", mAdapter.getName());
					i.putExtra("major_id", mAdapter.getVallue());
					mContext.startActivityForResult(i, 1);

				}
			}
		});
		mAbTitleBar.addRightView(rightview);

		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);// 设置文字的间距
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		initView();
		initEvent();
		initData();

	}

	/**
	 * Valid only when the adapter reports a non-empty major id; otherwise shows a toast asking to
	 * pick a major and returns false.
	 */
	public boolean validateInput() {
		boolean flag = true;

		if (flag && TextUtils.isEmpty(mAdapter.getVallue())) {
			showToast("请选择专业");
			flag = false;
			return flag;
		}
		return flag;
	}

	@Override
	public void initView() {
		txt_content = (WebView) this.findViewById(R.id.txt_content);
		listview = (ListView) mContext.findViewById(R.id.listview);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {

		String html = getResources().getString(R.string.invitation_content_Step1);
		txt_content.loadDataWithBaseURL(null,
				html, mimeType, encoding, null);

		// List and adapter are made here, before onResume first calls send, so setNetData always
		// finds them.
		listEntity = new ArrayList<MachineTypeInfo>();
		mAdapter = new ListAdapter(mContext, listEntity);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from step 2; the selection is kept by major
		// id across reloads, at the row where that major now is.
		send();
	}

	private void send() {
		progressDialog.show();
		// Success is error_code "1" here. The data array's text goes to setNetData, any other code
		// shows error_msg, and exceptions while reading the reply are caught and printed.
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phoneInviteFriends/getMajor.do")
				.setBodyParameter("userUID", Tools.getUserId(mContext))
				.setBodyParameter("exam_type", "14")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						if (result != null) {
							System.out.println("result:" + result);

							try {
								String status = result.get("error_code").getAsString();
								if ("1".equals(status)) {
									setNetData(result.get("data").toString());
								} else {
									Toast.makeText(mContext,
											result.get("error_msg").getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}

						} else {
							Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
	}

	private void setNetData(String response) {
		// Read before clearing: getVallue looks the row up in listEntity, so it must run while the
		// old rows are still there. On the first load states is empty and chosen is "", so no row
		// is marked.
		String chosen = mAdapter.getVallue();
		listEntity.clear();
		// Old positions are dropped because after a reload the same position may hold a different
		// major.
		mAdapter.states.clear();
		try {

			List<MachineTypeInfo> jarray = JSON.parseArray(response,
					MachineTypeInfo.class);

			for (int i = 0; i < jarray.size(); i++) {
				MachineTypeInfo obj = jarray.get(i);
				listEntity.add(obj);
				// Marks the new row that holds the previously chosen major; for example, a chosen
				// id that was at row 3 and is now at row 1 puts "1" to true.
				if (!chosen.isEmpty() && chosen.equals(obj.getMajor_id()))
					mAdapter.states.put(String.valueOf(i), true);
			}

			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// requestCode请求码，resultCode结果码
		// Activity被调用者已完成工作并关闭
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// Step 2 finished with RESULT_OK for the request made from the next view, so this step
			// closes as well.
			finish();
		}

	}

	/**
	 * Renders each major with a radio button and keeps the single selection in states.
	 */
	public class ListAdapter extends BaseListAdapter<MachineTypeInfo> {
		/**
		 * Maps a position string to a checked flag; getView adds false for each row it shows, and
		 * a click leaves at most one true entry.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private Context context;

		public ListAdapter(Context context, List<MachineTypeInfo> list) {
			super(context, list);
			this.context = context;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = getmInflater().inflate(
						R.layout.list_item_select_machine, null);
				holder = new ViewHolder();
				holder.Name = (TextView) convertView.findViewById(R.id.txtname);
				holder.States = (RadioButton) convertView
						.findViewById(R.id.rb_states);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MachineTypeInfo entity = listEntity.get(position);
			final ViewHolder holder1 = holder;
			holder1.Name.setText(entity.getMajorm_name());
			// Toggles the tapped row: all entries go false, then this row becomes the opposite of
			// its radio button, so tapping the checked row clears the selection. Example: with row
			// 2 checked, tapping row 2 leaves all false, while tapping row 4 leaves only "4" true.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 先将所有的置为FALSE
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					// 再将当前选择的置为true
					states.put(String.valueOf(position),
							(holder1.States.isChecked() ? false : true));
					notifyDataSetChanged();
				}
			});
			boolean res = false;
			// Unknown or false positions are stored as false, so every displayed row gets an entry
			// and the radio button follows the map, not a recycled view's old state.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else
				res = true;

			holder1.States.setChecked(res);
			return convertView;
		}

		/**
		 * Returns the major id of the first true entry in the map's iteration order, or "" when
		 * the map is empty or no entry is true.
		 */
		public String getVallue() {
			String value = "";
			if (states.size() > 0) {
				int index = -1;
				for (Iterator iterator = states.keySet().iterator(); iterator
						.hasNext();) {
					String key = (String) iterator.next();
					Boolean val = states.get(key);
					if (val) {
						index = Integer.parseInt(key);// position
						break;
					}
				}
				if (index > -1) {
					MachineTypeInfo entity = listEntity.get(index);
					value = entity.getMajor_id();
				}
				return value;
			} else
				return value;
		}

		/**
		 * Same search as getVallue, returning the row's major name or "".
		 */
		public String getName() {
			String value = "";
			if (states.size() > 0) {
				int index = -1;
				for (Iterator iterator = states.keySet().iterator(); iterator
						.hasNext();) {
					String key = (String) iterator.next();
					Boolean val = states.get(key);
					if (val) {
						index = Integer.parseInt(key);// position
						break;
					}
				}
				if (index > -1) {
					MachineTypeInfo entity = listEntity.get(index);
					value = entity.getMajorm_name();
				}
				return value;
			} else
				return value;
		}

		private class ViewHolder {
			TextView Name;
			RadioButton States;
		}
	}

}
