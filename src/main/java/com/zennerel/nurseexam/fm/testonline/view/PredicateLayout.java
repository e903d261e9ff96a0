/*
 * Lays children out in left-to-right rows that wrap when the next child won't fit. measureFlow
 * measures each visible child and sums the row heights. layoutFlow repeats the same fit test on
 * the measured widths to place the children, so the two must split rows identically. Both helpers
 * are static so FlowRadioGroup can share them, and both require every child's LayoutParams to be
 * MarginLayoutParams.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 自动换行的布局：子view从左到右排列，一行放不下时换到下一行；水平居中时每行居中
 */
public class PredicateLayout extends LinearLayout {
	/**
	 * layoutFlow reads only the horizontal-centering bit of this value, so vertical gravity has no
	 * effect.
	 */
	private int mGravity = Gravity.START | Gravity.TOP;

	public PredicateLayout(Context context) {
		super(context);
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		mGravity = gravity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureFlow(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutFlow(this, r - l, mGravity);
	}

	/**
	 * 测量所有子view并按行排布，返回{宽, 高}
	 */
	static int[] measureFlow(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
		int padH = parent.getPaddingLeft() + parent.getPaddingRight();
		// With no width limit, every child fits on a single row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - padH;
		int rowWidth = 0, rowHeight = 0, width = 0, height = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int marginH = lp.leftMargin + lp.rightMargin;
			// Each child gets the parent's width spec minus padding and margins, but an unbounded
			// height, so it takes its natural height.
			child.measure(getChildMeasureSpec(widthMeasureSpec, padH + marginH, lp.width),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth() + marginH;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The rowWidth > 0 test keeps at least one child per row, so a child wider than
			// maxWidth gets a row of its own. Example: with maxWidth 300 and widths 120, 120, 100,
			// the third child would make 340, so it starts row two.
			if (rowWidth > 0 && rowWidth + w > maxWidth) {
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += w;
			rowHeight = Math.max(rowHeight, h);
			// Tracks the widest row, so a short last row does not shrink the measured width.
			width = Math.max(width, rowWidth);
		}
		// Adds the height of the last row, which the loop never closes.
		height += rowHeight;
		// resolveSize caps each size at an AT_MOST limit and uses the spec's size outright for
		// EXACTLY.
		return new int[] { resolveSize(width + padH, widthMeasureSpec),
				resolveSize(height + parent.getPaddingTop() + parent.getPaddingBottom(), heightMeasureSpec) };
	}

	/**
	 * 按measureFlow的分行摆放子view
	 */
	static void layoutFlow(ViewGroup parent, int width, int gravity) {
		int maxWidth = width - parent.getPaddingLeft() - parent.getPaddingRight();
		int count = parent.getChildCount();
		int top = parent.getPaddingTop();
		int start = 0;
		while (start < count) {
			// 找出这一行的子view [start, end)
			int rowWidth = 0, rowHeight = 0, end = start;
			// GONE children still advance end, so they fall inside a row's range and are skipped
			// again when that row is placed.
			for (; end < count; end++) {
				View child = parent.getChildAt(end);
				if (child.getVisibility() == GONE) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				if (rowWidth > 0 && rowWidth + w > maxWidth) {
					break;
				}
				rowWidth += w;
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			int left = parent.getPaddingLeft();
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				// Example: with maxWidth 300 and a row width of 240, the row starts 30 past the
				// left padding.
				left += (maxWidth - rowWidth) / 2;
			}
			for (int i = start; i < end; i++) {
				View child = parent.getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				left += lp.leftMargin;
				child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(),
						top + lp.topMargin + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.rightMargin;
			}
			// Rows stack by the height of their tallest child, and shorter children stay
			// top-aligned within the row.
			top += rowHeight;
			start = end;
		}
	}
}
