/*
 * Hosts MyVideoCF for one video catalogue. It reads the VideoType and VideoName extras, titles the
 * bar with the name or a default text, and passes the type to the fragment as its "VideoType"
 * argument. The running activity is kept in a static field that getInstance returns until it is
 * destroyed.
 */
package com.zennerel.nurseexam.fm.main.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 视频管理Activity
 *
 */
public class VideoActivity extends SmartActivity implements IInit {
	private static final String TAG = "VideoActivity";
	/**
	 * Holds the most recently created activity. It is set in onCreate and cleared in onDestroy.
	 */
	private static VideoActivity instance;

	private MyVideoCF myVideoCF = null;
	/**
	 * 视频目录
	 */
	private String mVideoType;
	private String mVideoName;

	public static VideoActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_video);

		mVideoType = getIntent().getStringExtra("VideoType");
		mVideoName = getIntent().getStringExtra("VideoName");
		instance = this;

		SmartTitleBar mAbTitleBar = getTitleBar();
		if (!TextUtils.isEmpty(mVideoName)) {
			mAbTitleBar.setTitleText(mVideoName);
		} else {
			mAbTitleBar.setTitleText("精讲培训");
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
	public void initView() {

		myVideoCF = new MyVideoCF();
		Bundle bundle = new Bundle();

		bundle.putString("VideoType", mVideoType);
		myVideoCF.setArguments(bundle);

		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		// Each onCreate, including one after recreation, replaces whatever sits in content_frame
		// with a new fragment, which loads the list again.
		ft.replace(R.id.content_frame, myVideoCF);
		ft.commit();

	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points at this activity, so a newer instance
		// created before this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}


}
