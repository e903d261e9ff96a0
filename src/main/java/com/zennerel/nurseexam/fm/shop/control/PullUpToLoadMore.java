/*
 * Stacks the first two children vertically, each measured to the container's full size, and moves
 * between them by scrolling the container itself. The intercept method hands a drag to this view
 * only when the current page can no longer scroll in that direction. The touch method then follows
 * the finger within [0, pageHeight], and on release a Scroller animates to the chosen page,
 * advanced frame by frame in computeScroll. currPage and pageHeight are shared by layout, touch
 * handling and animation, and layout re-applies currPage's offset whenever no animation is
 * running.
 */
package com.zennerel.nurseexam.fm.shop.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上拉查看详情：两页容器。第一页（子视图0）滚到底后继续上拉，翻到第二页（子视图1）；
 * 第二页滚到顶后继续下拉，回到第一页。每页与容器同高。
 */
public class PullUpToLoadMore extends ViewGroup {

	private Scroller scroller;
	private int touchSlop;
	private float downY, lastY;
	/**
	 * Index of the page shown, 0 or 1; at rest the scroll offset is currPage * pageHeight.
	 */
	private int currPage = 0;
	/**
	 * Set in onLayout and zero before the first layout, so a drag before then clamps every offset
	 * to 0.
	 */
	private int pageHeight;

	public PullUpToLoadMore(Context context) {
		this(context, null);
	}

	public PullUpToLoadMore(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullUpToLoadMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 内容加载后调用：回到第一页
	 */
	public void init() {
		// Stops a running page animation first, so that onLayout sees the scroller finished and
		// keeps the offset at 0.
		scroller.abortAnimation();
		currPage = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		pageHeight = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * pageHeight, r - l, (i + 1) * pageHeight);
		}
		// Snaps only when no animation is running, so a relayout in the middle of a settle does
		// not make it jump.
		if (scroller.isFinished()) {
			scrollTo(0, currPage * pageHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point rather than the previous move, so a slow drag still
			// crosses touchSlop.
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				View page = getChildAt(currPage);
				// 第一页到底还在上拉，或第二页到顶还在下拉时接管滑动
				if ((currPage == 0 && dy < 0 && !page.canScrollVertically(1))
						|| (currPage == 1 && dy > 0 && !page.canScrollVertically(-1))) {
					// Resets lastY so the first move in onTouchEvent scrolls from here instead of
					// jumping by the slop distance.
					lastY = ev.getY();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta toward page 1. Example: scrollY 0, lastY
			// 500, new y 480 gives 20.
			int y = getScrollY() + (int) (lastY - ev.getY());
			lastY = ev.getY();
			scrollTo(0, Math.max(0, Math.min(pageHeight, y)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拉过五分之一页即翻页，否则弹回
			int threshold = pageHeight / 5;
			if (currPage == 0 && getScrollY() > threshold) {
				currPage = 1;
			} else if (currPage == 1 && getScrollY() < pageHeight - threshold) {
				currPage = 0;
			}
			// The distance is target minus current, so the animation ends exactly on the page
			// boundary.
			scroller.startScroll(0, getScrollY(), 0, currPage * pageHeight - getScrollY());
			invalidate();
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keeps requesting frames until computeScrollOffset reports the animation finished.
			postInvalidate();
		}
	}
}
