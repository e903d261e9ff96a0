/*
 * Stand-in for the bottom bar of the app's in-house framework (com.smart), which no registry
 * serves: a strip at the bottom of a SmartActivity that shows the view the activity gives it.
 */
package com.smart.view.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SmartBottomBar extends LinearLayout {

	public SmartBottomBar(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Empty until setBottomView gives it content.
		setVisibility(View.GONE);
	}

	/** Replaces the bar's content with the view and shows the bar. */
	public void setBottomView(View view) {
		removeAllViews();
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVisibility(View.VISIBLE);
	}
}
