/*
 * Shows the agreement layout under an orange title bar with a centered title and the back logo.
 * There is no data loading and no event wiring, so all of its work happens in onCreate.
 */
package com.zennerel.nurseexam.fm.login;

import android.os.Bundle;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 用户协议：注册和完善信息页点“阅读协议”时打开，只显示协议文字
 */
public class AgreementActivity extends SmartActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_agreement);
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("用户协议");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
	}
}
