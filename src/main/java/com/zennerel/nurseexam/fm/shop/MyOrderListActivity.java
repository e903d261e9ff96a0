/*
 * Shows the user's orders in two sliding tabs, one fragment per tab, under an orange title bar
 * with a back logo. onCreate sets the layout and title bar, then calls initView, initEvent and
 * initData in that order. Only initView does work: it builds matching lists of tab labels and
 * fragments and hands them to the tab view. onActivityResult passes each result to every attached
 * fragment and, recursively, to their child fragments, so a nested fragment also gets results for
 * activities it started.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.fmt.MyOrder1Fragment;
import com.zennerel.nurseexam.fm.shop.fmt.MyOrder2Fragment;
import com.smart.activity.SmartActivity;
import com.smart.view.sliding.SmartSlidingTabView;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends SmartActivity implements IInit {

	/**
	 * Kept in step with tabTexts: the fragment at index i is shown under the label at index i.
	 */
	private List<Fragment> mFragments;

	private SmartSlidingTabView mAbSlidingTabView;
	
	private List<String> tabTexts;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_my_order_list);

		/** 设置显示标题栏 **/
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的订单");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);

		mActivity = this;

		// initView has to run first, because it creates the lists and the tab view.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		tabTexts = new ArrayList<String>();
		mFragments = new ArrayList<Fragment>();
		// 实例化tab内容视图
		mAbSlidingTabView = (SmartSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		// 设置选项卡字体颜色
		mAbSlidingTabView.setTabTextColor(Color.rgb(156, 156, 156));
		// 设置选项卡选择后的字体颜色
		mAbSlidingTabView.setTabSelectColor(Color.rgb(231, 90, 49));
		// 设置选项卡下面的背景
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		// 设置选项卡整体背景
		mAbSlidingTabView
				.setTabLayoutBackgroundResource(R.drawable.slide_top);
		// Left and right padding share one dimension, and top and bottom share the other.
		mAbSlidingTabView
				.setTabPadding(
						getResources().getDimensionPixelSize(R.dimen.new_pading_28),
						getResources().getDimensionPixelSize(R.dimen.new_padding20),
						getResources().getDimensionPixelSize(R.dimen.new_pading_28),
						getResources().getDimensionPixelSize(R.dimen.new_padding20));
		// 设置第一个tab
		tabTexts.add("待付款");
		// The first tab, "待付款", shows MyOrder1Fragment and the second, "已完成", shows
		// MyOrder2Fragment. To add a tab, add its label and its fragment at the same position in
		// both lists.
		MyOrder1Fragment myorder1fragment = new MyOrder1Fragment();
		mFragments.add(myorder1fragment);

		// 设置第2个tab
		tabTexts.add("已完成");
		MyOrder2Fragment myorder2fragment = new MyOrder2Fragment();
		mFragments.add(myorder2fragment);

		// 加载tab列表
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {
		
	}


	/**
	 * ActivityForResult 在Activity中得到新打开Activity 关闭后返回的数据 需要override该方法 如果是Fragment的话就不用了
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support manager is used because the tab fragments are support-library fragments.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Fragment
		// 里面中得到新打开Activity关闭后返回的数据，需要在Activity中的onActivityResult中调用Fragment的onActivityResult，如果不处理就不需要写这段代码
		for (int indext = 0; indext < fragmentManager.getFragments().size(); indext++) {
			Fragment fragment = fragmentManager.getFragments().get(indext);
			// Null entries in the manager's list are skipped before recursing.
			if (fragment != null) {
				handleResult(fragment, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 递归调用，对所有子Fragement生效
	 * 
	 * @param fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
		// The fragment handles the result before its children, so a parent always sees it first.
		fragment.onActivityResult(requestCode, resultCode, data);
		List<Fragment> childFragment = fragment.getChildFragmentManager()
				.getFragments();
		// Guards against a child manager that returns no list, so a fragment without children ends
		// the recursion.
		if (childFragment != null) {
			for (Fragment f : childFragment) {
				if (f != null) {
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}

	}

}
