/*
 * Stand-in for the title bar of the app's in-house framework (com.smart), which no registry
 * serves. Written from the app's callers: a title, a logo on the left that closes the activity,
 * right views, background, gravity and text margins. Built in code, with no resources of its own.
 */
package com.smart.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTitleBar extends FrameLayout {

	private final ImageView logoView;
	private final TextView titleTextView;
	private final LinearLayout rightLayout;

	public SmartTitleBar(Context context) {
		super(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMinimumHeight(height);
		setBackgroundColor(Color.rgb(51, 51, 51));

		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setSingleLine(true);
		titleTextView.setGravity(Gravity.CENTER);
		addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		// The logo is hidden until setLogo gives it an image; tapping it leaves the activity.
		logoView = new ImageView(context);
		logoView.setScaleType(ImageView.ScaleType.CENTER);
		logoView.setVisibility(View.GONE);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		addView(logoView, new LayoutParams(height, height, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(View.VISIBLE);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	/** A colour or drawable resource id. */
	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** The first gravity places the title text, the second the right views. */
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		titleTextView.setGravity(titleGravity);
		rightLayout.setGravity(rightGravity);
	}

	/** Margins in pixels around the title text. */
	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		LayoutParams lp = (LayoutParams) titleTextView.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		titleTextView.setLayoutParams(lp);
	}

	public void addRightView(View view) {
		rightLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
