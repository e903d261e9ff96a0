/*
 * Exercises the buy-now order screen, opened from a goods item's details with tv_shop, from amount
 * and region through to the stored order and the payment screen. Totals follow the prices the
 * server gives: 65.00 per book, freight that depends on the picked province, and a course order
 * that asks for no region. ShopHost's latest() reads the order back from the server's store to
 * check its status and address.
 */
package com.zennerel.nurseexam.fm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.general.tools.payhelper.activity.PaySelectActivity;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.login.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J51 buy now (ShopOrderActivity): amount, region, totals, order.do and the payment hand-off. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest extends ShopHost {
	/**
	 * Opens the goods item's details, presses buy-now and follows to the order screen that starts.
	 */
	private static ShopOrderActivity buyNow(String type, String id) {
		details(type, id).findViewById(R.id.tv_shop).performClick();
		return (ShopOrderActivity) AppHost.follow();
	}

	@Test
	public void buyNowPlacesTheOrderAndLeavesItUnpaid() {
		ShopOrderActivity order = buyNow("01", "g3");
		assertEquals("护士执业资格考试辅导教材", text(order, R.id.txtname));
		assertEquals("65.00", text(order, R.id.txtsumprice));
		// One press of + makes two books, so the sum becomes 2 × 65.00 = 130.00 and txtfree
		// appears.
		AppHost.clickText(order.findViewById(R.id.amount_view), "+");
		assertEquals("130.00", text(order, R.id.txtsumprice));
		assertEquals(View.VISIBLE, order.findViewById(R.id.txtfree).getVisibility());
		AppHost.type(order, R.id.txtusername, "张三");
		AppHost.type(order, R.id.txtpone, "13800000001");
		// The region picker takes the chosen province together with its first city and first
		// county.
		pickRegion(order.findViewById(R.id.sp_area), "北京市");
		AppHost.type(order, R.id.txtaddress, "长安街1号");

		// The payment screen receives 130.00. With testPayer not set in this test, it only reports
		// that no payment service is connected.
		Activity pay = submit(order, R.id.btnsbmint);
		assertEquals("130.00", payInfo(pay).getTotal_amount());
		assertTrue(AppHost.texts(pay).contains("未支付：此版本没有接入支付服务。"));
		// Backing out of payment keeps the order screen open. The stored order stays at status 0,
		// with its address built from region, street, phone and name joined by spaces.
		AppHost.clickText(pay.getWindow().getDecorView(), "返回");
		AppHost.returnResult(pay, order);
		assertFalse(order.isFinishing());
		assertEquals("0", latest("status"));
		assertEquals("北京市北京市东城区 长安街1号 13800000001 张三", latest("address"));
	}

	@Test
	public void buyNowChecksTheDeliveryDetailsInOrder() {
		// A paper card's order checks name, phone, region and street in that order. Each press
		// shows the next prompt once the field before it is filled, and no order reaches the
		// server.
		ShopOrderActivity order = buyNow("02", "g1");
		String[] asks = {"请填写收货人姓名", "请填写收货电话", "请选择所在地区", "请填写收货地址"};
		for (int i = 0; i < asks.length; i++) {
			order.findViewById(R.id.btnsbmint).performClick();
			assertEquals(asks[i], AppHost.toast());
			if (i == 0) AppHost.type(order, R.id.txtusername, "张三");
			if (i == 1) AppHost.type(order, R.id.txtpone, "13800000001");
			if (i == 2) pickRegion(order.findViewById(R.id.sp_area), "北京市");
		}
		assertTrue(server.store().orders("10001").isEmpty());

		// A course order hides the region row and keeps submit disabled until cbx_identification
		// is ticked.
		ShopOrderActivity course = buyNow("00", "g2");
		assertEquals(View.GONE, course.findViewById(R.id.lay_area).getVisibility());
		assertFalse(course.findViewById(R.id.btnsbmint).isEnabled());
		course.findViewById(R.id.cbx_identification).performClick();
		assertTrue(course.findViewById(R.id.btnsbmint).isEnabled());
	}

	@Test
	public void totalsWithAndWithoutExpressComeFromTheServersPrices() {
		ShopOrderActivity book = buyNow("01", "g3");
		AppHost.clickText(book.findViewById(R.id.amount_view), "+");
		AppHost.type(book, R.id.txtusername, "张三");
		AppHost.type(book, R.id.txtpone, "13800000001");
		AppHost.type(book, R.id.txtaddress, "人民路1号");
		// Sending two books to the far province costs 45.00 freight, so 130.00 + 45.00 = 175.00,
		// and payment receives the same 175.00.
		pickRegion(book.findViewById(R.id.sp_area), "新疆维吾尔自治区");
		assertEquals("45.00", text(book, R.id.txtexpress_price));
		assertEquals("175.00", text(book, R.id.txtsumprice));
		assertEquals("175.00", payInfo(submit(book, R.id.btnsbmint)).getTotal_amount());

		// a paper card pays its weight's freight once, however many are bought
		ShopOrderActivity card = buyNow("02", "g1");
		// Name, phone and street stay empty here; the sum is computed from the amount and the
		// province alone.
		AppHost.clickText(card.findViewById(R.id.amount_view), "+");
		pickRegion(card.findViewById(R.id.sp_area), "西藏自治区");
		assertEquals("208.00", text(card, R.id.txtsumprice));
	}

	@Test
	public void aPaidCourseUnlocksItsVideosAtTheReLogin() {
		// A testPayer that answers true makes payment succeed, so the pay screen finishes by
		// itself and the order turns to status 1.
		PaySelectActivity.testPayer = info -> true;
		ShopOrderActivity course = buyNow("00", "g2");
		course.findViewById(R.id.cbx_identification).performClick();
		Activity pay = submit(course, R.id.btnsbmint);
		AppHost.waitFor(pay::isFinishing);
		assertEquals("1", latest("status"));
		// Returning the payment result finishes the course order, and the user's video list then
		// holds all five parts.
		AppHost.returnResult(pay, course);
		AppHost.waitFor(course::isFinishing);
		assertEquals(Arrays.asList("基础精讲", "考点串讲", "冲刺串讲", "真题解析", "实践技能"),
				Arrays.asList(AppUser.getInstance().getR().getVideo()));
	}
}
