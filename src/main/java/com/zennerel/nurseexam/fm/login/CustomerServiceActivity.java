/*
 * Shows a customer-service screen made only of its layout under an orange, centered title bar with
 * a back logo. The three IInit hooks are empty, so the screen has no behaviour beyond what the
 * layout provides.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class CustomerServiceActivity extends SmartActivity implements IInit {

	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_customer_service);
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("客服服务");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Passes false here, while the invitation screen passes true to the same call.
		setTitleBarAbove(false);
		mContext = this;
		// Hooks are called in view, event, data order, as in the other screens.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {


	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
	}

}
