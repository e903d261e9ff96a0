/*
 * A RadioGroup that wraps its buttons into rows by handing measuring and layout to
 * PredicateLayout's static flow helpers. It keeps RadioGroup's single-choice checking.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioGroup;

/**
 * 自动换行的RadioGroup，排布方式同PredicateLayout
 */
public class FlowRadioGroup extends RadioGroup {
	/**
	 * Copy of the last gravity passed to setGravity. It is handed to layoutFlow, which uses only
	 * horizontal centering.
	 */
	private int mGravity = Gravity.START | Gravity.TOP;

	public FlowRadioGroup(Context context) {
		super(context);
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		mGravity = gravity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = PredicateLayout.measureFlow(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		PredicateLayout.layoutFlow(this, r - l, mGravity);
	}
}
