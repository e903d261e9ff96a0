/*
 * Shows a paged list of system messages fetched from the server, with pull-to-refresh and
 * load-more driven by an XRefreshView, and a floating action menu that puts the rows into a
 * selection mode for bulk actions. onCreateView runs initView, initEvent and initData in that
 * order because each step relies on views or fields set up by the step before it. The shared
 * counter num holds the next page to request: send posts it, and setNetData appends the parsed
 * rows to listEntity, which the inner adapter reads directly. The adapter records selection by row
 * position; getVallue turns the selected rows into an id list for delete, and a successful delete
 * or ReadAll starts a fresh refresh.
 */
package com.zennerel.nurseexam.fm.message.fmt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.CustomerFooter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.message.SysMsgViewActivity;
import com.zennerel.nurseexam.fm.message.entity.SysMessageInfo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.smart.http.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class SysMessageListFragment extends Fragment implements IInit {

	private View view;
	private Activity mActivity;
	/**
	 * Set in onCreateView, so getInstance returns null until the first view is created and
	 * afterwards returns the most recently created fragment.
	 */
	private static SysMessageListFragment instance = null;
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * Passed to send as pagetype so the response callback knows which XRefreshView indicator to
	 * stop.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private ListView listview;
	private XRefreshView xrv_edit;
	private List<SysMessageInfo> listEntity;
	private ListAdapter mAdapter;
	/**
	 * Next page number to request: onRefresh sets it to 1, and each send is followed by an
	 * increment that a failed response undoes. Example: a refresh sends page 1 and leaves num at
	 * 2; a load-more sends 2 and leaves 3; if that request fails, num drops back to 2.
	 */
	private int num = 0;
	private AsyncHttpUtil mAbHttpUtil;
	private ProgressDialog progressDialog;
	// fab
	private FloatingActionsMenu  multiple_actions_left;
	private FloatingActionButton  fab_break;
	private FloatingActionButton  fab_saveas;
	private FloatingActionButton  fab_delete;

	public static SysMessageListFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sys_message_list, null);
		mActivity = getActivity();
		instance = this;
		initView();
		initEvent();
		initData();
		return view;

	}

	@Override
	public void initView() {
		listview = (ListView) view.findViewById(R.id.listview);
		xrv_edit = (XRefreshView) view.findViewById(R.id.xrv_edit);
		multiple_actions_left = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions_left);
		fab_break = (FloatingActionButton) view.findViewById(R.id.fab_break);
		fab_saveas = (FloatingActionButton) view.findViewById(R.id.fab_saveas);
		fab_delete = (FloatingActionButton) view.findViewById(R.id.fab_delete);

		// The one progress dialog is shown and dismissed by all three server requests.
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void initEvent() {

		// Expanding the menu turns on edit mode, which shows the radio buttons; collapsing turns
		// it off. Both clear the selection, so marks never carry across modes. mAdapter is
		// assigned later in initData, but these callbacks only run on user action after that.
		multiple_actions_left.setOnFloatingActionsMenuUpdateListener(new
																			 FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

																				 @Override
																				 public void onMenuExpanded() {
																					 mAdapter.isEdit = true;
																					 mAdapter.allSelect(false);
																				 }

																				 @Override
																				 public void onMenuCollapsed() {
																					 mAdapter.isEdit = false;
																					 mAdapter.allSelect(false);
																				 }
																			 });
		fab_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts type=1 to the read-all endpoint; on success the list is refreshed so the
				// new read states are drawn.
				ReadAll("1");
			}
		});

		fab_saveas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap switches between selecting every loaded row and clearing them all.
				mAdapter.allChecked = !mAdapter.allChecked;
				mAdapter.allSelect(mAdapter.allChecked);
			}
		});

		fab_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getVallue ends every id with a comma, and the substring drops the last one.
				// Example: "12,15," becomes "12,15". An empty string means nothing is selected, so
				// no request is sent.
				String ids = mAdapter.getVallue();
				if(ids.length()>0)
					delete(ids.substring(0,ids.length()-1));
			}
		});
	}

	@Override
	public void initData() {

		listEntity = new ArrayList<SysMessageInfo>();
		mAdapter = new ListAdapter(mActivity, listEntity);
		listview.setAdapter(mAdapter);

		// No refresh starts when the view is built; onResume starts it instead.
		xrv_edit.setAutoRefresh(false);
		xrv_edit.setPullLoadEnable(true);
		// 设置刷新完成以后，headerview固定的时间
		xrv_edit.setPinnedTime(100);
		// 设置是否可以自动加载更多
		xrv_edit.setAutoLoadMore(true);
		xrv_edit.setCustomFooterView(new CustomerFooter(mActivity));
		xrv_edit.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				num = 1;
				// The list and the selection by position are emptied before the request, so the
				// returned page replaces the rows instead of being appended to them.
				listEntity.clear();
				mAdapter.states.clear();
				mAdapter.notifyDataSetChanged();
				send(String.format("%d", num), WHAT_DID_REFRESH);
				num++;
			}

			@Override
			public void onLoadMore(boolean isSlience) {
				// 上拉加载
				send(String.format("%d", num), WHAT_DID_MORE);
				num++;
			}
		});

	}

	@Override
	public void onResume() {

		// Every resume reloads from page 1, so returning from the detail screen shows updated read
		// states.
		xrv_edit.startRefresh();
		super.onResume();
	}

	/**
	 * Parses the "data" member as an array of SysMessageInfo with fastjson and appends the rows,
	 * so paging accumulates unless onRefresh cleared the list first. A missing "data" member
	 * throws JSONException, which is printed and leaves the list unchanged.
	 */
	private void setNetData(JSONObject response) {

		try {


			List<SysMessageInfo> jarray  = JSON.parseArray(response.getString("data"),SysMessageInfo.class);
			for (int i = 0; i < jarray.size(); i++) {
				SysMessageInfo obj = jarray.get(i);
				listEntity.add(obj);
			}

			mAdapter.notifyDataSetChanged();

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Posts the page number with a fixed page size of 10; the callback runs when the request
	 * finishes, after which num has already been advanced by the caller.
	 */
	private void send(String pagenum, final int pagetype) {
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/Message/SysMessageList.do")
				.setBodyParameter("isphone", "1")
				.setBodyParameter("page_num", pagenum)
				.setBodyParameter("page_size", "10")
		.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {

				progressDialog.dismiss();
				// pagetype chooses which loading indicator to stop, whether the request succeeds or
				// fails.
				if (pagetype== WHAT_DID_REFRESH) {
					xrv_edit.stopRefresh();
				} else if (pagetype == WHAT_DID_MORE) {
					xrv_edit.stopLoadMore();
				}
				// A null result means the request failed, and e holds the cause.
				if (null != result) {
					System.out.println("result:" + result);
					try {
						// error_code "1" is the only value treated as success; any other value
						// shows error_msg.
						String status = result.get("error_code").getAsString();
						if ("1".equals(status)) {

							// Converts the Gson object to org.json through its text form, because
							// setNetData takes an org.json JSONObject.
							JSONObject obj = new JSONObject(result.toString());
							setNetData(obj);

						} else {
							// The page was not loaded, so the next load asks for it again.
							num--;
							Toast.makeText(mActivity,
									result.get("error_msg").getAsString(),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e2) {
						e2.printStackTrace();
					}

				} else {
					num--;
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Sends the comma-separated message ids built by getVallue in one request.
	 */
	private void delete(String para) {
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/Message/DeleteMessage.do")
				.setBodyParameter("msgIds", para)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {

				progressDialog.dismiss();
				if (null != result) {
					System.out.println("result:" + result);
					try {
						String status = result.get("error_code").getAsString();
						if ("1".equals(status)) {
							// The refresh clears the list and the selection map and reloads page
							// 1. Collapsing the menu leaves edit mode.
							xrv_edit.startRefresh();
							multiple_actions_left.collapse();
							JSONObject obj = new JSONObject(result.toString());
						} else {
							Toast.makeText(mActivity,
									result.get("error_msg").getAsString(),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e2) {
						e2.printStackTrace();
					}

				} else {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Asks the server to mark messages read; para is sent as the "type" parameter.
	 */
	private void ReadAll(String para) {
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/Message/ReadAllMessage.do")
				.setBodyParameter("type", para)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {

				progressDialog.dismiss();
				if (null != result) {
					System.out.println("result:" + result);
					try {
						String status = result.get("error_code").getAsString();
						if ("1".equals(status)) {
							xrv_edit.startRefresh();
							multiple_actions_left.collapse();
							JSONObject obj = new JSONObject(result.toString());
						} else {
							Toast.makeText(mActivity,
									result.get("error_msg").getAsString(),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e2) {
						e2.printStackTrace();
					}

				} else {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Draws each message row and keeps the selection state for the bulk actions. It reads rows
	 * straight from the outer listEntity.
	 */
	private class ListAdapter extends BaseListAdapter<SysMessageInfo> {
		/**
		 * Key is a row position as a decimal string and value is whether it is selected. Positions
		 * rather than ids are stored, so the map must be cleared whenever the rows are replaced,
		 * which onRefresh does.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		/**
		 * Read on every getView to show or hide the radio button, so a change needs
		 * notifyDataSetChanged, which allSelect calls.
		 */
		Boolean isEdit = false;
		/**
		 * Flipped by fab_saveas, so taps alternate between selecting all rows and selecting none.
		 */
		Boolean allChecked =  false;
		public ListAdapter(Context context, List<SysMessageInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled row views carry their ViewHolder in the tag, so views are looked up only
			// once per inflated row.
			if (convertView == null) {
				convertView = getmInflater().inflate(
						R.layout.view_sysmsg_list_item, null);

				holder = new ViewHolder();
				holder.Title = (TextView) convertView
						.findViewById(R.id.txttitle);
				holder.Time = (TextView) convertView.findViewById(R.id.txttime);
				holder.States = (RadioButton) convertView
						.findViewById(R.id.rb_states);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SysMessageInfo entity = listEntity.get(position);
			if (isEdit) {
				holder.States.setVisibility(View.VISIBLE);
			} else {
				holder.States.setVisibility(View.GONE);
			}
			// Final copy so the listeners can read the radio button drawn for this row.
			final ViewHolder clickHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 所点击的条目被保存在String类型的HashMap中
					if (isEdit) {
						// Stores the opposite of the drawn check state and redraws the rows, which
						// toggles the row between selected and not selected.
						states.put(String.valueOf(position),
								!clickHolder.States.isChecked());
						notifyDataSetChanged();
					} else {
						Intent i = new Intent();
						i.setClass(mActivity, SysMsgViewActivity.class);
						i.putExtra("msg_id", entity.getMsg_id());
						mActivity.startActivity(i);
					}
				}
			});

			// In normal mode, a long press enters edit mode by expanding the menu and marks the
			// pressed row.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isEdit) {
						multiple_actions_left.expand();
						states.put(String.valueOf(position),
								!clickHolder.States.isChecked());
						notifyDataSetChanged();
					}
					return false;
				}
			});
			// A missing or false entry is drawn unchecked.
			boolean res = false;
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				// A position drawn with no entry yet gets a false entry here.
				states.put(String.valueOf(position), false);
			} else
				res = true;
			holder.States.setChecked(res);

			// Status "0" draws the title in the darker 333 color; any other status uses 999.
			if (entity.getMsg_status().equals("0")) {
				holder.Title.setTextColor(ContextCompat.getColor(mActivity, R.color.activity_main_text_333));
			} else {
				holder.Title.setTextColor(ContextCompat.getColor(mActivity, R.color.activity_main_text_999));
			}
			holder.Title.setText(entity.getMsg_title());

			holder.Time.setText(entity.getSend_time());

			return convertView;

		}

		private class ViewHolder {
			TextView Title;
			TextView Time;
			RadioButton States;
		}

		/**
		 * Marks every loaded position with the same value and redraws the rows.
		 */
		public  void allSelect(Boolean selected){
			for (int i = 0; i < listEntity.size(); i++) {
				states.put(String.valueOf(i), selected);
			}
			notifyDataSetChanged();
		}


		/**
		 * Builds an id list with a comma after each id for every position marked true. HashMap
		 * order is not defined, so {"0":true,"2":true} with ids 12 and 15 may yield "12,15," or
		 * "15,12,".
		 */
		public  String  getVallue(){
			StringBuffer  value = new StringBuffer();
			if(states.size() > 0){
				Iterator<String> iterator = states.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Boolean val = states.get(key);
					if(val){
						// The key is turned back into a position to look up the message id.
						int index = Integer.parseInt(key);
						SysMessageInfo entity = listEntity.get(index);
						value.append(String.format("%s,",entity.getMsg_id()));
					}
				}
			}
			return  value.toString();
		}
	}

}
