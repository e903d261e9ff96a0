/*
 * Setup steps an activity implements and calls itself: views, listeners, data.
 */
package com.zennerel.nurseexam.fm.common;

public interface IInit {
	public void initView();
	public void initData();
	public void initEvent();
}
