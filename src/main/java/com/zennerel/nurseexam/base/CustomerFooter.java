/*
 * Builds a footer in code: a small progress spinner and a gray label, centered with 12dp padding
 * on every side. XRefreshView calls onLoadingChanged to switch between the loading and idle
 * states. The constructor calls it once, so the idle text shows before any load starts.
 */
package com.zennerel.nurseexam.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

/**
 * 列表底部的“加载更多”视图，交给 XRefreshView.setCustomFooterView 使用
 */
public class CustomerFooter extends LinearLayout implements XRefreshView.FooterCallBack {

	private ProgressBar progress;
	private TextView text;

	public CustomerFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 12dp converted to pixels, e.g. 24px at density 2.0, and reused as the gap between
		// spinner and text.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		addView(progress);
		text = new TextView(context);
		text.setTextColor(Color.parseColor("#666666"));
		text.setPadding(pad, 0, 0, 0);
		addView(text);
		onLoadingChanged(false);
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		text.setText(loading ? "正在加载..." : "上拉或点击加载更多");
	}
}
