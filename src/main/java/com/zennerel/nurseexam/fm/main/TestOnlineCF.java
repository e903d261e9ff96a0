/*
 * Shows a grid of the online test modes and opens the matching activity when an allowed entry is
 * tapped. initData reads the titles from a string array and asks IsExist whether each appears in
 * AppUser's testOnline resource names. That choice sets each item's exist flag and picks its
 * normal or greyed icon. The click handler checks the same permission again, by grid position,
 * before starting an activity. QGMKActivity serves two positions, told apart by an "ExamType"
 * extra.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.testonline.activity.ChapterTestActivity;
import com.zennerel.nurseexam.fm.testonline.benxiaomokao.BXMKActivity;
import com.zennerel.nurseexam.fm.testonline.chongcishijuan.CCSJActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;

import java.util.ArrayList;
import java.util.List;

public class TestOnlineCF extends Fragment implements IInit {
	private Activity mActivity = null;
	private View myView;
	private GridView gridview;
	private ImageAdapter adapter;
	/**
	 * Icons are indexed by title position, in parallel with ICO_RES_DISABLE. Entry i of one array
	 * pairs with entry i of the other.
	 */
	private static final int[] ICO_RES = new int[] {
		R.drawable.ico0,
		R.drawable.ico1,
		R.drawable.ico2,
		R.drawable.ico4,
		R.drawable.ico3,
		R.drawable.ico5
	};
	private static final int[] ICO_RES_DISABLE=new int[]{
		R.drawable.ico0d,
		R.drawable.ico1d,
		R.drawable.ico2d,
		R.drawable.ico4d,
		R.drawable.ico3d,
		R.drawable.ico5d
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		myView = inflater.inflate(R.layout.cf_test_online, null);
		// initView must run first, because initEvent and initData both use gridview.
		initView();
		initEvent();
		initData();
		return myView;
	}

	@Override
	public void initView() {
		gridview = (GridView) myView.findViewById(R.id.gridview);
	}

	@Override
	public void initEvent() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cases check fixed names by position, so the order of the title array must
				// match these cases.
				switch (position) {
				case 0:
					// Disabled entries still receive clicks, but IsExist fails and nothing opens.
					if (IsExist("同步练习")) {
						Intent i = new Intent();
						i.setClass(mActivity, ChapterTestActivity.class);
						startActivity(i);
					}
					break;
				case 1:
					if (IsExist("模拟试卷")) {
						Intent i = new Intent();
						i.setClass(mActivity, ModelTestActivity.class);
						startActivity(i);
					}
					break;
				case 2:
					if(IsExist("冲刺试卷")){						
						Intent i = new Intent();
						i.setClass(mActivity, CCSJActivity.class);
						startActivity(i);
					}
					break;
				case 3:
					if(IsExist("预测试卷")){
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						// The "ExamType" extra is the only thing that tells this launch apart from
						// case 5, which opens the same activity.
						i.putExtra("ExamType", "7");
						startActivity(i);
					}
					break;
				case 4:
					if (IsExist("本校模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, BXMKActivity.class);
						startActivity(i);
					}
					break;
				case 5:
					if (IsExist("全国模考")) {
						Intent i = new Intent();
						i.setClass(mActivity, QGMKActivity.class);
						i.putExtra("ExamType", "3");
						startActivity(i);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void initData() {
		adapter = new ImageAdapter(mActivity);
		List<GridItem> itemList = new ArrayList<GridItem>();
		String[] titles = getResources()
				.getStringArray(R.array.test_online_titles);
		for (int i = 0; i < titles.length; i++) {
			GridItem g = new GridItem();
			// For example, if testOnline lists only the first title, item 0 gets ICO_RES[0] and
			// every other item gets its disabled icon.
			if (IsExist(titles[i])) {
				g.setExist(true);
				g.setIconRes(ICO_RES[i]);
			} else {
				g.setIconRes(ICO_RES_DISABLE[i]);
				g.setExist(false);
			}
			g.setName(titles[i]);
			itemList.add(g);
		}
		adapter.setGridItemList(itemList);
		gridview.setAdapter(adapter);
	}

	/**
	 * Returns true only when the user's name list is non-null and contains one of the six known
	 * names. An unknown name leaves checkName null, so no equals call matches and the result is
	 * false.
	 */
	private boolean IsExist(String name) {
		boolean exists = false;
		AppUser user = AppUser.getInstance();
		AppUser.Resources resources = user.getR();
		String[] names = resources.getTestOnline();
		String checkName = null;
		// If the user has no testOnline list, every entry counts as unavailable.
		if (names != null) {
			if (name.equals("同步练习")) {
				checkName = "同步练习";
			} else if (name.equals("模拟试卷")) {
				checkName = "模拟试卷";
			} else if (name.equals("冲刺试卷")) {
				checkName = "冲刺试卷";
			} else if (name.equals("预测试卷")) {
				checkName = "预测试卷";
			} else if (name.equals("本校模考")) {
				checkName = "本校模考";
			} else if (name.equals("全国模考")) {
				checkName = "全国模考";
			}
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(checkName)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
}
