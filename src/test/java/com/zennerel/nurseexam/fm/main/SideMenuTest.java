/*
 * Opens MainActivity's side drawer and picks menu rows, checking that each page is refused with
 * its own toast until a paid order exists, and that owned rows are drawn in the normal colour
 * while others are dimmed. pick clicks a row and returns every text on screen, so the tests can
 * check page contents as plain strings.
 */
package com.zennerel.nurseexam.fm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** J10 side menu pages and their entitlements; J11 personal info, J12 plan, J13 online test pages. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Before
	public void setUp() {
		AppHost.server();
	}

	/**
	 * Waits for the launch's progress to finish before opening the drawer, so the menu list is
	 * filled.
	 */
	private MainActivity main() {
		MainActivity main = AppHost.launch(MainActivity.class, new Intent(AppHost.context(), MainActivity.class));
		AppHost.awaitProgress();
		((DrawerLayout) main.findViewById(R.id.sliding_menu)).openDrawer(GravityCompat.START);
		return main;
	}

	private List<String> pick(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// The row view comes straight from the adapter, so a row that is not on screen can still
		// be clicked. The row number serves as both position and id.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		AppHost.awaitProgress();
		AppHost.settle();
		return AppHost.texts(main);
	}

	@Test
	public void pagesNeedTheirEntitlementFromPaidOrders() {
		AppHost.login("zhangsan", "zs123456", true);
		MainActivity main = main();
		String[] denied = {"您没有定制在线答题", "您没有定制我的错题", "您没有定制成绩排名", "您没有定制薄弱知识",
				"您没有定制我的计划", "您没有定制视频培训", "您没有定制消息中心", "您没有定制个人信息"};
		// Rows 1 to 8 map to denied[row - 1]; for example, row 5 expects the fifth message. Row 0
		// is not checked here.
		for (int row = 1; row <= 8; row++) {
			pick(main, row);
			assertEquals(denied[row - 1], AppHost.toast());
		}

		// After the purchase, the test logs in again and builds a new MainActivity, so the menu is
		// loaded with g1 owned.
		AppHost.buy("10001", "g1");
		AppHost.login("zhangsan", "zs123456", true);
		main = main();
		pick(main, 1);
		// Row 1's page shows a grid of six cells. Row 8 shows the user's name and row 5 a plan
		// ending 2030-03-31.
		assertEquals(6, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(pick(main, 8).contains("张三"));
		assertTrue(pick(main, 5).toString().contains("2030-03-31"));
	}

	@Test
	@Config(qualifiers = "land")
	public void rowsScrolledIntoViewAreDimmedOnlyForFeaturesNotOwned() {
		AppHost.buy("10001", "g1");
		AppHost.login("zhangsan", "zs123456", true);
		ListView menu = (ListView) main().findViewById(R.id.menu_list);
		menu.scrollListBy(menu.getHeight());
		List<String> dimmed = Arrays.asList("首页", "成绩排名", "视频培训");
		assertEquals(8, menu.getLastVisiblePosition());
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.desktop_list_child_name);
			// The row's own text is the assertion message, so a failure names the row. The three
			// listed rows must be grey and every other row #333333.
			assertEquals(name.getText().toString(), dimmed.contains(name.getText().toString()) ? Color.GRAY : Color.parseColor("#333333"), name.getCurrentTextColor());
		}
	}
}
