/*
 * Narrows the page list to exam question fragments; paging works exactly as in
 * MyFragmentPagerAdapter, with page i being list element i.
 */
package com.zennerel.nurseexam.base;

import android.support.v4.app.FragmentManager;

import com.zennerel.nurseexam.fm.testonline.view.ExamQuestionFragmentView;

import java.util.List;

/**
 * 考试试题页的ViewPager适配器
 */
public class MyExamFragmentPagerAdapter extends MyFragmentPagerAdapter {

	public MyExamFragmentPagerAdapter(FragmentManager fm, List<ExamQuestionFragmentView> fragments) {
		super(fm, fragments);
	}
}
