/*
 * Pages a caller-supplied fragment list by index. The list is held by reference, so its size at
 * each getCount call is the page count.
 */
package com.zennerel.nurseexam.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 试题页的ViewPager适配器：第i页就是列表中的第i个Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return fragments == null ? 0 : fragments.size();
	}

	/**
	 * 页面切换的通知；页面本身由ViewPager切换，这里无需处理
	 */
	public void onPageSelected(int position) {
	}
}
