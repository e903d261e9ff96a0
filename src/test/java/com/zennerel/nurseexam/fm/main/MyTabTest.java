/*
 * Checks the My tab (index 2) of HomeActivity for a logged-in user: every row opens its screen,
 * log out clears the stored login, and the unread message count appears as a badge. myTab logs in,
 * builds home and switches tabs, and reuses HomeTest's helpers from the same package.
 */
package com.zennerel.nurseexam.fm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.application.BaseApplication;
import com.zennerel.nurseexam.fm.activation.CardActivationActivity;
import com.zennerel.nurseexam.fm.login.CustomerServiceActivity;
import com.zennerel.nurseexam.fm.login.EditPassActivity;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.login.ModifyContactActivity;
import com.zennerel.nurseexam.fm.message.MessageActivity;
import com.zennerel.nurseexam.fm.shop.MyOrderListActivity;
import com.zennerel.nurseexam.fm.shop.ShopCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J09: the My tab's rows, log out and the unread badge (J44's count). */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	@Before
	public void setUp() {
		AppHost.server();
	}

	/**
	 * The login must come before AppHost.home() so the tab is built for a signed-in user.
	 */
	private HomeActivity myTab() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		HomeTest.tab(home, 2);
		return home;
	}

	@Test
	public void rowsOpenTheirScreens() {
		HomeActivity home = myTab();
		// rows and screens are parallel arrays of seven entries each: clicking rows[i] must start
		// screens[i]. Keep both in step when adding a row.
		int[] rows = {R.id.lay_activation, R.id.lay_editpass, R.id.lay_contact, R.id.lay_vservice, R.id.lay_msgcen,
				R.id.lay_shopcat, R.id.lay_my_order};
		Class<?>[] screens = {CardActivationActivity.class, EditPassActivity.class, ModifyContactActivity.class,
				CustomerServiceActivity.class, MessageActivity.class, ShopCartActivity.class, MyOrderListActivity.class};
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), HomeTest.started());
		}
	}

	@Test
	public void logOutForgetsTheLoginAndAsksForItAgain() {
		HomeActivity home = myTab();
		home.findViewById(R.id.btnsbmint).performClick();
		assertEquals(LoginActivity.class.getName(), HomeTest.started());
		// After log out, islogin in the login preferences reads "2".
		assertEquals("2", home.getSharedPreferences("login", Context.MODE_PRIVATE).getString("islogin", ""));
		// The "x" default means this check passes only if pw is stored as an empty string; a
		// missing key would return "x" and fail.
		assertEquals("", home.getSharedPreferences("login", Context.MODE_PRIVATE).getString("pw", "x"));
	}

	@Test
	public void unreadMessagesShowAsABadge() {
		AppHost.login("zhangsan", "zs123456", true);
		// Runs the message service and waits until BaseApplication's count reaches 3 before home
		// is created, so the tab reads the final count.
		AppHost.runMessageService();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BaseApplication.getInstance().getCountmsg() == 3;
			}
		});
		HomeActivity home = AppHost.home();
		HomeTest.tab(home, 2);
		BGABadgeTextView badge = (BGABadgeTextView) home.findViewById(R.id.txt_msg);
		assertTrue(badge.isShowBadge());
		// The badge shows the count itself, as the text "3".
		assertEquals("3", badge.getBadgeViewHelper().getBadgeText());
	}
}
