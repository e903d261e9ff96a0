/*
 * Hosts the weak-point screen. onCreate sets the layout and titles the bar with the "ExamName"
 * intent extra, or with a fixed default when that extra is null or empty. It then styles the bar
 * and runs initView, initEvent and initData in that order. initView places a new WeaknessCF
 * fragment into content_frame, and that fragment does all loading and display. A static field
 * exposes the live screen through getInstance, and onDestroy clears it only while it still points
 * at this instance.
 */
package com.zennerel.nurseexam.fm.testonline.weakness;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class WeaknessActivity extends SmartActivity implements IInit {
	private static WeaknessActivity instance = null;
	private WeaknessCF weaknessCF = null;

	private String ExamName;

	public static WeaknessActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_weakness);
		// Set on every onCreate, so getInstance() returns the most recently created screen, and
		// null before the first one and once that screen is destroyed.
		instance = this;
		SmartTitleBar mAbTitleBar = this.getTitleBar();

		ExamName = getIntent().getStringExtra("ExamName");
		if (!TextUtils.isEmpty(ExamName)) {
			mAbTitleBar.setTitleText(ExamName);
		} else {
			mAbTitleBar.setTitleText("弱项提升");
		}

		mAbTitleBar.setLogo(R.drawable.button_selector_back);

		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The identity check stops an older screen that is destroyed late from clearing the
		// reference to a newer screen.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		weaknessCF = new WeaknessCF();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, weaknessCF).commit();
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
	}

}
