/*
 * Stand-in for the sliding tab view of the app's in-house framework (com.smart), which no registry
 * serves: a row of text tabs over a ViewPager of support fragments, the pager run by the hosting
 * FragmentActivity's FragmentManager. Built in code, with no resources of its own.
 */
package com.smart.view.sliding;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SmartSlidingTabView extends LinearLayout {

	private final HorizontalScrollView tabScroll;
	private final LinearLayout tabLayout;
	private final ViewPager viewPager;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<Long> itemIds = new ArrayList<Long>();
	private long nextItemId;
	private final FragmentPagerAdapter adapter;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private int tabTextColor = 0xFF000000;
	private int tabSelectColor = 0xFF000000;
	private int tabBackgroundResId = 0;
	private int tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom;

	public SmartSlidingTabView(Context context) {
		this(context, null);
	}

	public SmartSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		float dp = getResources().getDisplayMetrics().density;
		tabPaddingLeft = tabPaddingRight = (int) (12 * dp);
		tabPaddingTop = tabPaddingBottom = (int) (10 * dp);

		tabScroll = new HorizontalScrollView(context);
		tabScroll.setHorizontalScrollBarEnabled(false);
		tabScroll.setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabScroll.addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(tabScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		adapter = new FragmentPagerAdapter(findActivity(context).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabs.get(position).getText();
			}

			/** Gives each added fragment its own id, so a fragment added in place of a removed one is shown. */
			@Override
			public long getItemId(int position) {
				return itemIds.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	private static FragmentActivity findActivity(Context context) {
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	public void addItemView(String text, Fragment fragment) {
		final int position = tabs.size();
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (tabBackgroundResId != 0) {
			tab.setBackgroundResource(tabBackgroundResId);
		}
		tab.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		tabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		tabs.add(tab);
		fragments.add(fragment);
		itemIds.add(nextItemId++);
		adapter.notifyDataSetChanged();
		selectTab(viewPager.getCurrentItem());
	}

	public void addItemViews(List<String> texts, List<Fragment> fragments) {
		for (int i = 0; i < texts.size(); i++) {
			addItemView(texts.get(i), fragments.get(i));
		}
	}

	/** Removes every tab with its fragment, as before tabs of new data are added. */
	public void removeAllItemViews() {
		tabLayout.removeAllViews();
		tabs.clear();
		fragments.clear();
		itemIds.clear();
		adapter.notifyDataSetChanged();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.get(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? tabSelectColor : tabTextColor);
		}
		if (position < tabs.size()) {
			TextView tab = tabs.get(position);
			tabScroll.smoothScrollTo(tab.getLeft() - (tabScroll.getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		selectTab(viewPager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		selectTab(viewPager.getCurrentItem());
	}

	/** The background of each tab; a selector shows the chosen one in its selected state. */
	public void setTabBackgroundResource(int resId) {
		tabBackgroundResId = resId;
		for (TextView tab : tabs) {
			tab.setBackgroundResource(resId);
			tab.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
		}
	}

	/** The background of the whole row of tabs. */
	public void setTabLayoutBackgroundResource(int resId) {
		tabScroll.setBackgroundResource(resId);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		tabPaddingLeft = left;
		tabPaddingTop = top;
		tabPaddingRight = right;
		tabPaddingBottom = bottom;
		for (TextView tab : tabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
