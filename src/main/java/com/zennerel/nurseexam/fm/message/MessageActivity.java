/*
 * Shows a screen with an orange, centred title bar and puts a system-message list fragment into
 * the fragment_container view. onCreate creates the lists and reads the "menu_type" extra before
 * calling initView, initEvent and initData in that order. initView and initEvent do nothing here,
 * so all the real work happens in initData through addFragment.
 */
package com.zennerel.nurseexam.fm.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.message.fmt.SysMessageListFragment;
import com.smart.activity.SmartActivity;
import com.smart.view.sliding.SmartSlidingTabView;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends SmartActivity implements IInit{
	public View rightview;
	private Activity mActivity = null;
	private List<String> tabTexts;
	private List<Fragment> mFragments;
	private SmartSlidingTabView mAbSlidingTabView;
	private String menu_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.activity_message);
		
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		
		mAbTitleBar.setTitleText("消息中心");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		this.setTitleBarAbove(true);

		// The extra is read twice; when it is absent, menu_type falls back to "0", so it is never
		// null afterwards.
		menu_type = (getIntent().getStringExtra("menu_type")!= null)?getIntent().getStringExtra("menu_type"):"0";
		tabTexts = new ArrayList<String>();
		mFragments = new ArrayList<Fragment>();
		mActivity = this;
		// The lists and mActivity are set before these calls; initData adds the list fragment once.
		initView();
		initEvent();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu that is created is empty.
		return true;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		SysMessageListFragment fragment1 = new SysMessageListFragment();

		// After a recreation the fragment manager has restored the list fragment already.
		if (getSupportFragmentManager().findFragmentByTag("fragment1") == null)
			addFragment(fragment1, "fragment1");
	}
	/**
	 * The tag passed in here is the one initData looks up with findFragmentByTag, so both places
	 * must use the same string.
	 */
	private void addFragment(Fragment fragment, String tag){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, tag);
        // commit only schedules the add, and the fragment is attached when the main thread runs
        // pending transactions, not during this call.
        transaction.commit();
    }
	
}
