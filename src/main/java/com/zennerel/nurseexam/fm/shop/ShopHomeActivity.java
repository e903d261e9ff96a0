/*
 * Hosts the shop's three lists in a sliding tab view: classic courses, exam books and test cards,
 * each backed by its own fragment. onCreate styles the title bar and reads menu_type from the
 * intent, with "0" as the default. It creates the tab and fragment lists, then calls initView,
 * which fills both lists and may jump to a tab. initEvent and initData are empty.
 */
package com.zennerel.nurseexam.fm.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.fmt.BookFragment;
import com.zennerel.nurseexam.fm.shop.fmt.ClassicFragment;
import com.zennerel.nurseexam.fm.shop.fmt.RoomFragment;
import com.smart.activity.SmartActivity;
import com.smart.view.sliding.SmartSlidingTabView;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线购买
 */
public class ShopHomeActivity extends SmartActivity implements IInit {
	
	private SmartSlidingTabView mAbSlidingTabView = null;
	/**
	 * mFragments and tabTexts are parallel lists: the fragment at each index is shown under the
	 * text at the same index.
	 */
	private List<Fragment> mFragments = null;
	private List<String> tabTexts = null;
	
	/**
	 * "01" and "02" select the book and test card tabs in initView; any other value sets no tab
	 * explicitly.
	 */
	private String menu_type= ""; //0,默认 其它跳转过来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_shop_home);

		//标题栏
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("在线购买");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
		this.setTitleBarAbove(true);

		// Both lists must exist before initView, which adds to them.
		menu_type=getIntent().getStringExtra("menu_type")!=null?getIntent().getStringExtra("menu_type"):"0";
		tabTexts = new ArrayList<String>();
		mFragments = new ArrayList<Fragment>();

		this.initView();
		this.initEvent();
		this.initData();
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding menu items.
		return true;
	}

	@Override
	public void initView() {
        
		mAbSlidingTabView = (SmartSlidingTabView) this
				.findViewById(R.id.mAbSlidingTabView);
		// Unselected tab text is gray (156,156,156) and the selected tab is orange-red
		// (231,90,49).
		mAbSlidingTabView.setTabTextColor(Color.rgb(156, 156, 156));
		mAbSlidingTabView.setTabSelectColor(Color.rgb(231, 90, 49));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		mAbSlidingTabView.setTabPadding(getResources().getDimensionPixelSize(R.dimen.new_pading_28),
				getResources().getDimensionPixelSize(R.dimen.new_padding20),
				getResources().getDimensionPixelSize(R.dimen.new_pading_28),
				getResources().getDimensionPixelSize(R.dimen.new_padding20));

		

		tabTexts.add("经典课程");
		ClassicFragment classicfragment = new ClassicFragment();
        mFragments.add(classicfragment);
        
        tabTexts.add("考试图书");
        BookFragment bookfragment = new BookFragment();
        mFragments.add(bookfragment);
        
        tabTexts.add("网络试卷卡");
        RoomFragment roomfragment = new RoomFragment();        
        mFragments.add(roomfragment);

		// Tabs are added in list order, giving indexes 0 for classic courses, 1 for books and 2
		// for test cards, which the positioning below relies on.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		
		//定位
		if (menu_type.equals("01")) {		//考试图书
			mAbSlidingTabView.getViewPager().setCurrentItem(1);
		}else if (menu_type.equals("02")) {	//网络试卷卡
			mAbSlidingTabView.getViewPager().setCurrentItem(2);
		}
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
	}
}
