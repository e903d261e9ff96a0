// Stand-in for XRefreshView (com.andview.refreshview), the pull-to-refresh and load-more
// container that no registry serves. Written from the app's callers only: pull-down hands on to
// the support library's SwipeRefreshLayout; load-more is the custom footer row added to the
// ListView it wraps, started when the list is scrolled to its end or the footer is tapped.
package com.andview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class XRefreshView extends SwipeRefreshLayout {

	/** Told by XRefreshView when loading more starts and ends (a custom footer may implement it). */
	public interface FooterCallBack {
		void onLoadingChanged(boolean loading);
	}

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore(boolean isSilence);
	}

	public static class SimpleXRefreshListener implements XRefreshViewListener {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	}

	private XRefreshViewListener listener;
	private boolean autoRefresh;
	private boolean pullLoadEnable;
	private boolean autoLoadMore = true;
	private boolean loadingMore;
	private int pinnedTime;
	private View footer;

	private final Runnable endRefresh = new Runnable() {
		@Override
		public void run() {
			setRefreshing(false);
		}
	};

	public XRefreshView(Context context) {
		this(context, null);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				removeCallbacks(endRefresh);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ListView list = findList();
		if (list != null) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
					if (state == SCROLL_STATE_IDLE && autoLoadMore
							&& view.getLastVisiblePosition() >= view.getCount() - 1) {
						startLoadMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
				}
			});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoRefresh) {
			autoRefresh = false;
			startRefresh();
		}
	}

	private ListView findList() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				return (ListView) getChildAt(i);
			}
		}
		return null;
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore || isRefreshing()) {
			return;
		}
		loadingMore = true;
		if (footer instanceof FooterCallBack) {
			((FooterCallBack) footer).onLoadingChanged(true);
		}
		if (listener != null) {
			listener.onLoadMore(false);
		}
	}

	/** Refresh once when the view is first shown. */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (footer != null) {
			footer.setVisibility(enable ? VISIBLE : INVISIBLE);
		}
	}

	/** How long (ms) the refresh header stays after stopRefresh. */
	public void setPinnedTime(int time) {
		pinnedTime = time;
	}

	/** Load more when the list is scrolled to its end (otherwise only a tap on the footer does). */
	public void setAutoLoadMore(boolean auto) {
		autoLoadMore = auto;
	}

	public void setCustomFooterView(View view) {
		footer = view;
		ListView list = findList();
		if (list != null) {
			list.addFooterView(view, null, false);
		}
		view.setVisibility(pullLoadEnable ? VISIBLE : INVISIBLE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXRefreshViewListener(XRefreshViewListener l) {
		listener = l;
	}

	/** Shows the refresh header and calls onRefresh, as a pull-down does. */
	public void startRefresh() {
		removeCallbacks(endRefresh);
		setRefreshing(true);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		postDelayed(endRefresh, pinnedTime);
	}

	public void stopLoadMore() {
		loadingMore = false;
		if (footer instanceof FooterCallBack) {
			((FooterCallBack) footer).onLoadingChanged(false);
		}
	}
}
