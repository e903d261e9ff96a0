/*
 * Lists every question of an exam as a grid and lets the user pick one to jump back to. initData
 * reads the AllQEntity passed in the intent, splits its joined title, given-answer and
 * right-answer strings on ",;,", and builds one NotDoneEntity per title, with a state that
 * MyAdapter turns into a cell colour. Tapping a cell puts that entry's title value into the result
 * as "test_id" and closes the screen. onCreate must run initView before initEvent and initData,
 * since both use the grid.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

public class QuestionResultReviewActivity extends SmartActivity implements IInit {
	private GridView gridview;
	private MyAdapter mAdapter;
	/**
	 * One entry per title, in the same order as the split title string, so a grid position is also
	 * an index into the split arrays.
	 */
	private List<NotDoneEntity> list;
	private AllQEntity allQEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_question_result_review);
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("查看题目");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		mAbBottomBar.setVisibility(View.GONE);

		initView();
		initEvent();
		initData();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.question_result_review, menu);
		return true;
	}



	/**
	 * 答题结果GridView的适配器
	 */
	private class MyAdapter extends BaseListAdapter<NotDoneEntity> {
		public MyAdapter(Context context, List<NotDoneEntity> list) {
			super(context, list);

		}

		/**
		 * View holder kept in the cell's tag so a recycled cell skips findViewById.
		 */
		private class GirdHolder {
			TextView title;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GirdHolder holder;
			if (convertView == null) {
				convertView = QuestionResultReviewActivity.this.mInflater.inflate(
						R.layout.not_done_gridview_item, null);
				holder = new GirdHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (GirdHolder) convertView.getTag();
			}
			NotDoneEntity n = getList().get(position);
			holder.title.setText(n.tNum);
			// Every branch sets a colour because a recycled cell would otherwise keep the colour
			// of the question it showed before.
			if (n.nState == 1) {
				convertView.setBackgroundColor(Color.GREEN);
			} else if(n.nState == 2) {
				convertView.setBackgroundColor(Color.RED);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}

			return convertView;
		}

	}

	private class NotDoneEntity {
		/**
		 * Holds the title_set value, which the caller treats as the question's test_id.
		 */
		String title;
		String real;
		String tNum;
		// 0 未操作  1 对  2 错
		int nState;
	}

	@Override
	public void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void initEvent() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent data = new Intent();
					// The caller matches this value against the test ids in its question list.
					data.putExtra("test_id", list.get(position).title);
					// The caller checks RESULT_OK with request code 100. If the lookup throws,
					// finish() returns with the default RESULT_CANCELED.
					setResult(RESULT_OK, data);
				} catch (Exception ex) {
				}
				finish();
			}
		});
	}

	@Override
	public void initData() {
		try {
			allQEntity = (AllQEntity) getIntent().getSerializableExtra(
					"allQEntity");
			if (allQEntity instanceof AllQEntity) {
				list = new ArrayList<NotDoneEntity>();
				// Only the given-answer split uses limit -1, so empty trailing answers stay as
				// empty strings instead of being dropped. The other two arrays lose empty trailing
				// items, and indexing them with i can throw, which the catch below handles by
				// leaving the grid without an adapter.
				String[] title_set = allQEntity.getTitle_set().split(",;,");
				String[] answer_real_set = allQEntity.getAnswer_real_set()
						.split(",;,", -1);
				String[] answer_right_set = allQEntity.getAnswer_right_set()
						.split(",;,");
				for (int i = 0; i < title_set.length; i++) {
					NotDoneEntity n = new NotDoneEntity();
					n.real = answer_real_set[i];
					n.title = title_set[i];
					n.tNum = allQEntity.getList().get(i).getTest_num();
					// 0 无 1 对 2 错
					n.nState = 0;
					String right_set = answer_right_set[i];
					// An answer of only spaces counts as not done; the calling screen writes a
					// single space for unanswered questions.
					if (TextUtils.isEmpty(n.real.trim())) {
						n.nState = 0;
					} else if (n.real.equals(right_set)) {
						n.nState = 1;
					} else if (n.real.length() == right_set.length()) {
						n.nState = 1;
						for (int j = 0; j < n.real.length(); j++) {
							String real = n.real.substring(j, j + 1);
							String right = right_set.substring(j, j + 1);
							if (!real.equals(right)) {
								n.nState = 2;
								break;
							}
						}
					} else {
						n.nState = 2;
					}
					list.add(n);
				}
				mAdapter = new MyAdapter(this, list);
				gridview.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
