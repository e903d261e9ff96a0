/*
 * Stand-in for the base activity of the app's in-house framework (com.smart), which no registry
 * serves. Written from the app's callers: a title bar, a bottom bar, content set below the title
 * bar, a progress dialog and toasts that may be asked for from any thread. Views are built in code.
 */
package com.smart.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.smart.view.titlebar.SmartBottomBar;
import com.smart.view.titlebar.SmartTitleBar;

public class SmartActivity extends FragmentActivity {

	protected LayoutInflater mInflater;
	public SmartBottomBar mAbBottomBar;

	private RelativeLayout rootLayout;
	private SmartTitleBar titleBar;
	private FrameLayout contentLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);

		rootLayout = new RelativeLayout(this);
		titleBar = new SmartTitleBar(this);
		titleBar.setId(View.generateViewId());
		mAbBottomBar = new SmartBottomBar(this);
		mAbBottomBar.setId(View.generateViewId());
		contentLayout = new FrameLayout(this);

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The content is added first so that the title bar is drawn over it when it overlays it.
		rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(mAbBottomBar, bottomParams);
		rootLayout.addView(titleBar, titleParams);
		setTitleBarAbove(true);
	}

	/** Shows the layout below the title bar and above the bottom bar. */
	public void setAbContentView(int layoutResID) {
		contentLayout.removeAllViews();
		mInflater.inflate(layoutResID, contentLayout, true);
		setContentView(rootLayout);
	}

	public SmartTitleBar getTitleBar() {
		return titleBar;
	}

	/** true: the content starts below the title bar; false: the title bar lies over the top of the content. */
	public void setTitleBarAbove(boolean above) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		if (above) {
			lp.addRule(RelativeLayout.BELOW, titleBar.getId());
		} else {
			lp.removeRule(RelativeLayout.BELOW);
		}
		lp.addRule(RelativeLayout.ABOVE, mAbBottomBar.getId());
		contentLayout.setLayoutParams(lp);
	}

	public void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(SmartActivity.this);
					progressDialog.setMessage("请稍候...");
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();
			}
		});
	}

	public void removeProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SmartActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(final int resId) {
		showToast(getString(resId));
	}

	@Override
	protected void onDestroy() {
		// A request that ends after the activity is gone must not leave its dialog's window behind.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
