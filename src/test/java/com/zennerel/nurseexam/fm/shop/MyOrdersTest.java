/*
 * Tests the My Orders screen's unpaid and completed tabs, the plain order list and the order
 * details screen. Orders are put straight into the server's store through placed, then the screens
 * are launched and polled with hasRows until each tab shows the expected count. Payment runs
 * through PaySelectActivity: the result comes back to the orders screen with AppHost.returnResult,
 * and a test payer makes payment succeed. server, page, payInfo, latest and shows are inherited
 * from ShopHost.
 */
package com.zennerel.nurseexam.fm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.general.tools.payhelper.activity.PaySelectActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.shop.fmt.MyOrder1Fragment;
import com.zennerel.nurseexam.fm.shop.fmt.MyOrder2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** J55 my orders (unpaid and completed tabs), J56 order list, J57 order details. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends ShopHost {
	/** An unpaid order placed earlier, as the shop keeps it; its id. */
	private String placed(String goodsId, int count, double express) {
		// Builds a one-item order of count units of goodsId. An address is attached only when
		// express is above zero, so free-shipping orders carry an empty address. Returns the new
		// order's order_id.
		JsonObject item = new JsonObject();
		item.addProperty("goods_id", goodsId);
		item.addProperty("count", count);
		JsonArray items = new JsonArray();
		items.add(item);
		return server.store().addOrder("10001", items, express > 0 ? "新疆维吾尔自治区乌鲁木齐市天山区人民路1号 13800000001 张三" : "", express)
				.get("order_id").getAsString();
	}

	private static MyOrderListActivity myOrders() {
		return AppHost.launch(MyOrderListActivity.class, new Intent(AppHost.context(), MyOrderListActivity.class));
	}

	private static ListView list(View tab) {
		return (ListView) tab.findViewById(R.id.listview);
	}

	private static int rows(View tab) {
		// Counts only the wrapped adapter's rows, leaving out the list's header and footer views.
		return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Waits until the tab lists n orders (both tabs reload at every resume). */
	private static void hasRows(View tab, int n) {
		// Polls rather than asserts once, because each tab reloads on every resume and the count
		// arrives later.
		AppHost.waitFor(() -> rows(tab) == n);
	}

	private static View row(View tab, int i) {
		return list(tab).getChildAt(i);
	}

	/** Taps a row's button and opens the payment screen when it starts one. */
	private static void press(View row, String button) {
		AppHost.clickText(row, button);
		AppHost.awaitProgress();
	}

	@Test
	public void unpaidOrdersOpenTheirDetailsDeleteAndStayUnpaidWhenPaymentFails() {
		// placed is called with book first, so the newer course order is row 0 and book is row 1.
		String book = placed("g3", 2, 45);
		String course = placed("g2", 1, 0);
		MyOrderListActivity orders = myOrders();
		View unpaid = page(orders, MyOrder1Fragment.class);
		hasRows(unpaid, 2);
		List<String> newest = AppHost.texts(row(unpaid, 0));
		assertTrue(newest.containsAll(Arrays.asList(course, "护士执业资格考试视频课程", "198.00", "去付款", "删除订单")));
		// The book row shows 130.00 for two units plus 45.00 express, a total of 175.00.
		assertTrue(AppHost.texts(row(unpaid, 1)).containsAll(Arrays.asList(book, "2", "175.00", "45.00")));
		hasRows(page(orders, MyOrder2Fragment.class), 0);

		// Both the row and its item name open OrderDetailsActivity with the order id as param_id.
		row(unpaid, 1).performClick();
		Intent details = AppHost.nextStarted();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(book, details.getStringExtra("param_id"));
		AppHost.clickText(row(unpaid, 1), "护士执业资格考试辅导教材");
		assertEquals(book, AppHost.nextStarted().getStringExtra("param_id"));

		// Deleting from the unpaid tab removes the order from the server's store as well as from
		// the list.
		press(row(unpaid, 1), "删除订单");
		AppHost.awaitProgress();
		hasRows(unpaid, 1);
		assertNull(server.store().order(book));

		// The payment screen gets the course's 198.00 as its total. Finishing it without paying
		// leaves the order in the unpaid tab with status "0".
		press(row(unpaid, 0), "去付款");
		Activity pay = AppHost.follow();
		assertEquals("198.00", payInfo(pay).getTotal_amount());
		pay.finish();
		AppHost.returnResult(pay, orders);
		AppHost.awaitProgress();
		hasRows(unpaid, 1);
		assertEquals("0", latest("status"));
	}

	@Test
	public void aPaidOrderMovesToCompletedAndUnlocksItsItem() {
		String course = placed("g2", 1, 0);
		// This payer returns true, so the payment screen finishes on its own as paid.
		PaySelectActivity.testPayer = info -> true;
		MyOrderListActivity orders = myOrders();
		View unpaid = page(orders, MyOrder1Fragment.class);
		hasRows(unpaid, 1);
		press(row(unpaid, 0), "去付款");
		Activity pay = AppHost.follow();
		// Waits for the paid screen to finish, then for the refreshed user data to list the bought
		// video.
		AppHost.waitFor(pay::isFinishing);
		AppHost.returnResult(pay, orders);
		AppHost.waitFor(() -> AppUser.getInstance().getR().getVideo() != null);
		assertEquals("基础精讲", AppUser.getInstance().getR().getVideo()[0]);
		AppHost.awaitProgress();
		hasRows(unpaid, 0);
		View completed = page(orders, MyOrder2Fragment.class);
		hasRows(completed, 1);
		assertTrue(AppHost.texts(row(completed, 0)).contains("护士执业资格考试视频课程"));
		assertFalse(AppHost.texts(row(completed, 0)).contains("去付款"));
		row(completed, 0).performClick();
		assertEquals(course, AppHost.nextStarted().getStringExtra("param_id"));
	}

	@Test
	public void anUnpaidOrderOfABoughtCourseCanOnlyBeCancelled() {
		// g2 is already owned, so a new unpaid g2 order offers only a cancel button. Cancelling
		// removes the order from the store.
		AppHost.buy("10001", "g2");
		String again = placed("g2", 1, 0);
		View unpaid = page(myOrders(), MyOrder1Fragment.class);
		hasRows(unpaid, 1);
		List<String> shown = AppHost.texts(row(unpaid, 0));
		assertTrue(shown.contains("取消订单"));
		assertFalse(shown.contains("去付款"));
		press(row(unpaid, 0), "取消订单");
		AppHost.awaitProgress();
		hasRows(unpaid, 0);
		assertNull(server.store().order(again));
	}

	@Test
	public void theUnpaidListLoadsFiveAtATimeAndRefreshesFromTheFirst() {
		// Seven unpaid orders fill the first page of five, and the footer invites loading more.
		for (int i = 0; i < 7; i++) placed("g3", 1, 0);
		MyOrderListActivity orders = myOrders();
		View unpaid = page(orders, MyOrder1Fragment.class);
		hasRows(unpaid, 5);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(unpaid).getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list(unpaid));
		assertEquals("上拉或点击加载更多", AppHost.texts(footer).get(0));
		// Tapping the footer adds the remaining two. A new order followed by a resume reloads from
		// the first page: five rows again, with the new order on top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh header goes, as a person waits for
		footer.performClick();
		AppHost.awaitProgress();
		hasRows(unpaid, 7);
		String newest = placed("g5", 1, 0);
		AppHost.resume(orders);
		AppHost.awaitProgress();
		hasRows(unpaid, 5);
		shows(row(unpaid, 0), newest);
	}

	@Test
	public void aRefreshRefusedWhileScrollingEndsEmptyAndTheNextLoadAsksForTheFirstPage() {
		// Each pass adds one unpaid order and one bought order, so both tabs have six orders and
		// show five each.
		for (int i = 0; i < 6; i++) {
			placed("g3", 1, 0);
			AppHost.buy("10001", "g2");
		}
		MyOrderListActivity orders = myOrders();
		View unpaid = page(orders, MyOrder1Fragment.class), completed = page(orders, MyOrder2Fragment.class);
		hasRows(unpaid, 5);
		hasRows(completed, 5);
		Ion.getDefault(AppHost.context()).getCookieMiddleware().clear(); // the session has ended
		AppHost.resume(orders);
		// Scrolling during the refused refresh must still leave each list showing only its footer,
		// with spinning stopped.
		list(unpaid).scrollListBy(400); // scrolled while the refresh is on its way
		list(completed).scrollListBy(400);
		AppHost.awaitProgress();
		assertEquals("请先登录", AppHost.toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (View tab : Arrays.asList(unpaid, completed)) {
			assertEquals(1, list(tab).getChildCount()); // the footer alone
			assertFalse(((XRefreshView) tab.findViewById(R.id.xrv_edit)).isRefreshing());
		}
		// After logging in again, tapping the footer, the list's only child, loads the first page
		// of five, not a page after it.
		AppHost.login("zhangsan", "zs123456", true);
		list(unpaid).getChildAt(0).performClick();
		AppHost.awaitProgress();
		hasRows(unpaid, 5);
	}

	@Test
	public void theOrderListShowsEveryOrderAndOpensItsDetails() {
		String book = placed("g3", 2, 45);
		placed("g2", 1, 0);
		// The plain order list shows every order at once, newest first. The older book order shows
		// 130.00 goods and 45.00 express, while the course row has no express label.
		Activity list = AppHost.launch(OrderListActivity.class, new Intent(AppHost.context(), OrderListActivity.class));
		AppHost.awaitProgress();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertEquals(2, rows.getCount());
		List<String> older = AppHost.texts(rows.getChildAt(1));
		assertTrue(older.containsAll(Arrays.asList("2", "130.00", "45.00", "护士执业资格考试辅导教材")));
		assertFalse(AppHost.texts(rows.getChildAt(0)).contains("运费："));
		rows.getChildAt(1).performClick();
		assertEquals(book, AppHost.nextStarted().getStringExtra("param_id"));
	}

	@Test
	public void orderDetailsShowTheAddressOnlyForPostedGoods() {
		String book = placed("g3", 2, 45);
		String course = placed("g2", 1, 0);
		Activity shown = AppHost.launch(OrderDetailsActivity.class,
				new Intent(AppHost.context(), OrderDetailsActivity.class).putExtra("param_id", book));
		AppHost.awaitProgress();
		List<String> texts = AppHost.texts(shown);
		assertTrue(texts.containsAll(Arrays.asList(book, "新疆维吾尔自治区乌鲁木齐市天山区人民路1号 13800000001 张三",
				"2", "130.00", "45.00", "护士执业资格考试辅导教材")));
		assertEquals(View.GONE, shown.findViewById(R.id.lay_express).getVisibility());

		// For the course order, which was placed with no express, both the address and the
		// express-price sections are hidden.
		Activity courseShown = AppHost.launch(OrderDetailsActivity.class,
				new Intent(AppHost.context(), OrderDetailsActivity.class).putExtra("param_id", course));
		AppHost.awaitProgress();
		assertEquals(View.GONE, courseShown.findViewById(R.id.layaddress).getVisibility());
		assertEquals(View.GONE, courseShown.findViewById(R.id.layexpress_price).getVisibility());
	}
}
