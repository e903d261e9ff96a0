/*
 * Loads the study tab's menu grid, which the server builds from its menus list, and checks where
 * each cell leads. An unowned item opens the shop with a menu_type, a free item opens its own
 * screen, and after a purchase the same cell opens its screen. The second test edits the store's
 * menus array in place and resumes home to show that cells follow the list as it now stands.
 */
package com.zennerel.nurseexam.fm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.fm.shop.ShopHomeActivity;
import com.zennerel.nurseexam.fm.testonline.activity.ChapterTestActivity;
import com.zennerel.nurseexam.fm.testonline.mymistakes.MyMistakesActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zennerel.nurseexam.fm.shop.Adapter.MyGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** J08: the study menu from getMenuList.do; owned items open their screens, unowned ones the shop. */
@RunWith(RobolectricTestRunner.class)
public class StudyMenuTest {

	/**
	 * The second test changes the JsonArray from server.store().list("menus") in place. Changes
	 * appear only after home is resumed and reloads.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	@Test
	public void unownedItemsOpenTheShopUntilBoughtThenTheirScreen() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		HomeTest.tab(home, 1);
		AppHost.awaitProgress();
		View screen = home.getWindow().getDecorView();

		// 同步练习 is unowned at this point, so it opens the shop with menu_type "02". 我的错题 opens
		// MyMistakesActivity with no purchase needed.
		AppHost.clickText(screen, "同步练习");
		Intent shop = AppHost.nextStarted();
		assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("02", shop.getStringExtra("menu_type"));
		AppHost.clickText(screen, "我的错题");
		Intent free = AppHost.nextStarted();
		assertEquals(MyMistakesActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("我的错题", free.getStringExtra("ExamName"));

		// Buying, logging in again and resuming home makes the tab reload its menu with the item
		// owned.
		AppHost.buy("10001", "g1");
		AppHost.login("zhangsan", "zs123456", true);
		AppHost.resume(home);
		AppHost.awaitProgress();
		AppHost.clickText(home.getWindow().getDecorView(), "同步练习");
		Intent owned = AppHost.nextStarted();
		assertEquals(ChapterTestActivity.class.getName(), owned.getComponent().getClassName());
		assertEquals("同步练习", owned.getStringExtra("ExamName"));
	}

	@Test
	public void aCellShowsAndOpensOnlyTheEntryItNowHolds() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		HomeTest.tab(home, 1);
		AppHost.awaitProgress();
		JsonArray menus = server.store().list("menus");
		// Removing index 18 before 17 keeps 17 pointing at its original entry. In the other order,
		// the second removal would take the entry that had been at 19.
		JsonElement orders = menus.remove(18), shop = menus.remove(17);
		AppHost.resume(home);
		AppHost.awaitProgress();
		MyGridView grid = (MyGridView) AppHost.find(home.getWindow().getDecorView(), MyGridView.class);
		// With two entries gone the grid has 18 cells, and tapping the last one must start
		// nothing.
		assertEquals(18, grid.getChildCount());
		grid.getChildAt(17).performClick();
		assertNull(AppHost.nextStarted());

		// The removed entries are appended back, shop before orders, so they land at the end. The
		// shop cell then works again after a resume.
		menus.add(shop);
		menus.add(orders);
		AppHost.resume(home);
		AppHost.awaitProgress();
		AppHost.clickText(home.getWindow().getDecorView(), "在线商城");
		assertEquals(ShopHomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}
}
