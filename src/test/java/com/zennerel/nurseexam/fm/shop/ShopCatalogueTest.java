/*
 * Checks the shop catalogue under Robolectric: the home screen's three tabs, a goods item's
 * details, and adding to the cart through ShopHost's helpers. The type extra marks what kind of
 * goods is opened: 01 for the books and 00 for the course used here. Tab pages are read as plain
 * lists of texts, once the text that shows a page has loaded.
 */
package com.zennerel.nurseexam.fm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.shop.fmt.BookFragment;
import com.zennerel.nurseexam.fm.shop.fmt.ClassicFragment;
import com.zennerel.nurseexam.fm.shop.fmt.RoomFragment;
import com.smart.view.sliding.SmartSlidingTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** J48 shop home tabs, J49 product details, J50 add to cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopCatalogueTest extends ShopHost {
	/**
	 * Wraps ShopHost.page: finds the tab's fragment view, waits until it shows the given text,
	 * then returns every text on it for containment checks.
	 */
	private static List<String> page(ShopHomeActivity shop, Class<? extends Fragment> tab, String text) {
		View page = page(shop, tab);
		shows(page, text);
		return AppHost.texts(page);
	}

	@Test
	public void homeTabsListCoursesBooksByMajorAndPaperCards() {
		// A menu_type of 01 starts the pager at position 1.
		ShopHomeActivity shop = AppHost.launch(ShopHomeActivity.class,
				new Intent(AppHost.context(), ShopHomeActivity.class).putExtra("menu_type", "01"));
		ViewPager pager = ((SmartSlidingTabView) shop.findViewById(R.id.mAbSlidingTabView)).getViewPager();
		assertEquals(1, pager.getCurrentItem());
		// The book tab lists books under their major with prices such as 65.00 and 58.00, and
		// lists no course.
		List<String> books = page(shop, BookFragment.class, "助产专业考试辅导教材");
		assertTrue(books.containsAll(Arrays.asList("护理", "护士执业资格考试辅导教材", "65.00", "助产", "58.00")));
		assertFalse(books.contains("护士执业资格考试视频课程"));
		// The course tab holds the course at 198.00 and no book; page() finds its fragment without
		// the pager being moved.
		List<String> courses = page(shop, ClassicFragment.class, "护士执业资格考试冲刺串讲课程");
		assertTrue(courses.containsAll(Arrays.asList("护士执业资格考试视频课程", "198.00")));
		assertFalse(courses.contains("护士执业资格考试辅导教材"));
		// Moving to position 2 shows the paper card tab, with cards at 98.00 and 88.00.
		pager.setCurrentItem(2);
		List<String> cards = page(shop, RoomFragment.class, "助产专业网络试卷卡");
		assertTrue(cards.containsAll(Arrays.asList("护理", "护士执业资格考试网络试卷卡", "98.00", "88.00")));

		// Tapping the midwifery book's row starts the details screen with type 01 and the book's
		// id g5 as extras.
		AppHost.clickText(shop.getWindow().getDecorView(), "助产专业考试辅导教材");
		Intent open = AppHost.nextStarted();
		assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("01", open.getStringExtra("param_type"));
		assertEquals("g5", open.getStringExtra("param_id"));
	}

	@Test
	public void detailsShowTheGoodsAndItsDescription() {
		// A book's details show its name, price and publisher, show the author row and hide the
		// speaker row.
		ShopDetailsActivity d = details("01", "g3");
		assertTrue(AppHost.texts(d).contains("考试图书"));
		assertEquals("护士执业资格考试辅导教材", text(d, R.id.txtname));
		assertEquals("65.00", text(d, R.id.txtprice));
		assertEquals("人民卫生出版社", text(d, R.id.txtpublish_by));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layauthor).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layspeech_name).getVisibility());
		// The description HTML reaches the WebView through loadDataWithBaseURL with utf-8
		// encoding.
		ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) d.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL();
		assertEquals("<p>正版教材，附赠图书增值试卷与成绩排名。</p>", html.data);
		assertEquals("utf-8", html.encoding);

		// A course swaps the two rows: the speaker row is shown and the author row is hidden.
		ShopDetailsActivity course = details("00", "g2");
		assertEquals(View.VISIBLE, course.findViewById(R.id.layspeech_name).getVisibility());
		assertEquals(View.GONE, course.findViewById(R.id.layauthor).getVisibility());
	}

	@Test
	public void addToCartOpensTheCartWithTheGoods() {
		// addToCart returns the intent started after adding, which targets the cart.
		Intent cart = addToCart("01", "g3");
		assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
		// After the same book is added twice, the first amount view in the cart reads 2.
		addToCart("01", "g3");
		Activity shown = AppHost.launch(ShopCartActivity.class, cart);
		shows(shown.getWindow().getDecorView(), "护士执业资格考试辅导教材");
		assertEquals("2", ((AmountView) shown.findViewById(R.id.amount_view)).getEtAmount().getText().toString());
		// txtprice_del reads 80 in the cart, while the details screen shows the price as 65.00.
		assertEquals("80", text(shown, R.id.txtprice_del));
	}
}
