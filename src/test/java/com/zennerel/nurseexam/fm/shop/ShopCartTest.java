/*
 * Drives the shop cart and its checkout under Robolectric, using the server and remembered login
 * that ShopHost's setUp prepares. Each test fills the cart through cart(), which adds the 65.00
 * book and then the 198.00 course; the tests then find the book in row 0 and the course in row 1.
 * They tick rows, change amounts, delete lines and check out, reading the footer through total().
 * They also open a fresh cart to see that the server kept each change. The last two tests cover
 * the cart order screen after the session ends and the shipping address screen on its own.
 */
package com.zennerel.nurseexam.fm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.ObjectSaveUtil;
import com.zennerel.nurseexam.fm.shop.entity.UserAddr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J52 cart, J53 cart order (ShopOrderActivity1), J54 shipping address (ReceiptInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest extends ShopHost {
	/** The cart as the My tab opens it, with the book (65.00) and the course (198.00) in it. */
	private static ShopCartActivity cart() {
		// The book goes in before the course, and every test below relies on the book being row 0
		// and the course row 1.
		addToCart("01", "g3");
		addToCart("00", "g2");
		ShopCartActivity cart = AppHost.launch(ShopCartActivity.class, new Intent(AppHost.context(), ShopCartActivity.class));
		// Waits for the course's name so the list has loaded before any row is read or clicked.
		shows(cart.getWindow().getDecorView(), "护士执业资格考试视频课程");
		return cart;
	}

	private static View row(Activity cart, int i) {
		// getChildAt counts the views the ListView has laid out, not adapter positions, so i only
		// reaches rows that have been drawn.
		return ((ListView) cart.findViewById(R.id.lv_list)).getChildAt(i);
	}

	private static void tick(Activity cart, int i) {
		// Clicks the row's tick box, then calls AppHost.toast() and ignores its result before the
		// footer is read.
		row(cart, i).findViewById(R.id.rb_states).performClick();
		AppHost.toast();
	}

	private static String total(Activity cart) {
		// Joins the piece count and the money total with a space; for example, ticking only the
		// course gives "1 198.00".
		return text(cart, R.id.tv_num) + " " + text(cart, R.id.tv_all_price);
	}

	/**
	 * Fills the receipt form with a name, a mobile number and a street, picks the province's first
	 * city and county, then submits.
	 */
	private static void fillAddress(Activity receipt, String province) {
		((TextView) receipt.findViewById(R.id.txtbuy_name)).setText("张三");
		((TextView) receipt.findViewById(R.id.txtmobile_num)).setText("13800000001");
		((TextView) receipt.findViewById(R.id.txtaddress_details)).setText("人民路1号");
		pickRegion(receipt.findViewById(R.id.txtaddress), province);
		receipt.findViewById(R.id.btnsbmint).performClick();
	}

	@Test
	public void cartTicksSelectsAllChangesAmountsAndChecksOut() {
		ShopCartActivity cart = cart();
		// Ticking only the course (row 1) gives one piece for 198.00 and leaves select-all
		// unticked.
		tick(cart, 1);
		assertEquals("1 198.00", total(cart));
		assertFalse(cart.<CheckBox>findViewById(R.id.cb_all).isChecked());
		// Once the book is ticked too, every line is ticked, so select-all turns on by itself.
		tick(cart, 0);
		assertTrue(cart.<CheckBox>findViewById(R.id.cb_all).isChecked());
		// Raising the book's amount to 2 waits on a request; the footer then reads 3 pieces and 2
		// × 65.00 + 198.00 = 328.00.
		AppHost.clickText(row(cart, 0), "+");
		AppHost.awaitProgress();
		assertEquals("3 328.00", total(cart));
		// Clicking select-all while every line is ticked unticks them all, so the footer drops to
		// 0 pieces and 0.00.
		cart.findViewById(R.id.cb_all).performClick();
		AppHost.toast();
		assertEquals("0 0.00", total(cart));
		// Clicking the lay_all area ticks every line again and brings back 3 pieces for 328.00.
		cart.findViewById(R.id.lay_all).performClick();
		AppHost.toast();
		assertEquals("3 328.00", total(cart));

		// Checkout starts the cart order screen with the ticked lines' ids joined by commas (two
		// here) and finishes the cart.
		cart.findViewById(R.id.Lay_save).performClick();
		Intent order = AppHost.nextStarted();
		assertEquals(ShopOrderActivity1.class.getName(), order.getComponent().getClassName());
		assertEquals(2, order.getStringExtra("ids").split(",").length);
		assertTrue(cart.isFinishing());
		// A fresh cart shows the book with amount 2, so the raised amount was kept on the server.
		ShopCartActivity again = AppHost.launch(ShopCartActivity.class, new Intent(AppHost.context(), ShopCartActivity.class));
		shows(again.getWindow().getDecorView(), "护士执业资格考试辅导教材");
		assertEquals("2", ((AmountView) row(again, 0).findViewById(R.id.amount_view)).getEtAmount().getText().toString());
	}

	@Test
	public void checkoutOrDeleteWithNothingTickedDoesNothing() {
		ShopCartActivity cart = cart();
		// With no line ticked, checkout only shows a toast asking the user to pick goods.
		cart.findViewById(R.id.Lay_save).performClick();
		assertEquals("请选择您需要购买的商品！", AppHost.toast());
		// Delete with nothing ticked starts nothing and leaves both lines in the list.
		cart.findViewById(R.id.txt_del).performClick();
		AppHost.settle();
		assertNull(AppHost.nextStarted());
		assertEquals(2, ((ListView) cart.findViewById(R.id.lv_list)).getCount());
	}

	@Test
	public void aDeletedLineLeavesTheCart() {
		ShopCartActivity cart = cart();
		tick(cart, 0);
		// Deleting the ticked book waits on a request and removes its row; the footer clears
		// because no ticked line is left.
		cart.findViewById(R.id.txt_del).performClick();
		AppHost.awaitProgress();
		AppHost.toast();
		assertFalse(AppHost.texts(cart).contains("护士执业资格考试辅导教材"));
		assertEquals("0 0.00", total(cart));
		// A new cart holds only the course, so the delete reached the server.
		ShopCartActivity again = AppHost.launch(ShopCartActivity.class, new Intent(AppHost.context(), ShopCartActivity.class));
		shows(again.getWindow().getDecorView(), "护士执业资格考试视频课程");
		assertEquals(1, ((ListView) again.findViewById(R.id.lv_list)).getCount());
	}

	@Test
	public void cartOrderTakesAnAddressAddsExpressToFarRegionsAndPays() {
		ShopCartActivity cart = cart();
		// Ticks every line and checks out; the order screen's total is 65.00 + 198.00 = 263.00
		// before any freight.
		cart.findViewById(R.id.lay_all).performClick();
		cart.findViewById(R.id.Lay_save).performClick();
		Activity order = AppHost.follow();
		shows(order.getWindow().getDecorView(), "护士执业资格考试视频课程");
		assertEquals("263.00", text(order, R.id.tv_all_price));
		// With no address yet, the add-address row is shown and paying is refused with a prompt to
		// fill in delivery details.
		assertEquals(View.VISIBLE, order.findViewById(R.id.lay_addaddr).getVisibility());
		order.findViewById(R.id.Lay_save).performClick();
		assertEquals("请填写收货信息！", AppHost.toast());

		// The receipt screen's result fills the order's name and joins province, first city, first
		// county and street into one line.
		order.findViewById(R.id.lay_addaddr).performClick();
		Activity receipt = AppHost.follow();
		fillAddress(receipt, "新疆维吾尔自治区");
		AppHost.returnResult(receipt, order);
		assertEquals("张三", text(order, R.id.txtbuy_name));
		assertEquals("新疆维吾尔自治区乌鲁木齐市天山区人民路1号", text(order, R.id.txtaddress_details));
		// The far province adds 30.00 freight, so the total becomes 263.00 + 30.00 = 293.00.
		assertEquals("30.00", text(order, R.id.tv_expressprice));
		assertEquals("293.00", text(order, R.id.tv_all_price));

		// Submitting creates the order and hands 293.00 to payment. Leaving payment unpaid sends
		// the user to the order list, and the order stays at status 0.
		Activity pay = submit(order, R.id.Lay_save);
		assertEquals("293.00", payInfo(pay).getTotal_amount());
		pay.finish();
		AppHost.returnResult(pay, order);
		assertEquals(MyOrderListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertEquals("0", latest("status"));
		// The ordered lines leave the cart, so a fresh cart loads an empty list.
		ShopCartActivity emptied = AppHost.launch(ShopCartActivity.class, new Intent(AppHost.context(), ShopCartActivity.class));
		AppHost.awaitProgress();
		assertEquals(0, ((ListView) emptied.findViewById(R.id.lv_list)).getCount());
	}

	@Test
	public void buyingWhenTheCartOrderDidNotLoadAsksForGoods() {
		Ion.getDefault(AppHost.context()).getCookieMiddleware().clear(); // the session has ended
		// Opens the cart order screen directly with the id list "1,". Without a session cookie,
		// loading it answers with a prompt to log in.
		Activity order = AppHost.launch(ShopOrderActivity1.class, new Intent(AppHost.context(), ShopOrderActivity1.class).putExtra("ids", "1,"));
		AppHost.awaitProgress();
		assertEquals("请先登录", AppHost.toast());
		// Because the goods never loaded, buying gives the prompt to pick goods rather than the
		// address prompt.
		order.findViewById(R.id.Lay_save).performClick();
		assertEquals("请选择需要购买的商品！", AppHost.toast());
	}

	@Test
	public void theShippingAddressIsKeptForTheUser() {
		// Launched on its own, the receipt screen still ends with RESULT_OK and finishes after a
		// valid submit.
		Activity receipt = AppHost.launch(ReceiptInfoActivity.class, new Intent(AppHost.context(), ReceiptInfoActivity.class));
		fillAddress(receipt, "内蒙古自治区");
		assertEquals(Activity.RESULT_OK, shadowOf(receipt).getResultCode());
		assertTrue(receipt.isFinishing());
		// The address is stored with ObjectSaveUtil under the user's id 10001 and holds the
		// province's first city with that city's postal code.
		UserAddr kept = (UserAddr) ObjectSaveUtil.readObject(AppHost.context(), "10001");
		assertEquals("呼和浩特市", kept.getAddress_city());
		assertEquals("150102", kept.getZip_code());

		// A second launch reads the stored address back into the region and street fields.
		Activity shown = AppHost.launch(ReceiptInfoActivity.class, new Intent(AppHost.context(), ReceiptInfoActivity.class));
		assertEquals("内蒙古自治区呼和浩特市新城区", text(shown, R.id.txtaddress));
		assertEquals("人民路1号", text(shown, R.id.txtaddress_details));
	}
}
