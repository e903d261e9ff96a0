/*
 * Drives the personal-info, card-edit and customer-service screens under Robolectric, with a
 * logged-in session for every test. setUp logs in first, so that cookie() can read the session
 * cookie from Ion's default cookie store. That cookie is passed as the "ck" extra, next to the
 * user id and type the screens read. Each save click is followed by awaitProgress, and only then
 * are the toast, the finishing state or the user record in server.store() checked. server.fault
 * makes an endpoint answer with a body that is not JSON, to show that the screen stays open.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpCookie;

import stubserver.StandInServer;

/** J23 maintain personal info and edit a card, each started with the extras it reads; J24 the customer service page. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
		// This must run before cookie() is called, because cookie() takes the first entry of the
		// cookie list, and get(0) on an empty list throws.
		AppHost.login("zhangsan", "zs123456", true);
	}

	/** The session cookie as the screens hand it on: the Cookie header of a request the app sent. */
	private static String cookie() {
		HttpCookie c = Ion.getDefault(AppHost.context()).getCookieMiddleware().getCookieStore().getCookies().get(0);
		return c.getName() + "=" + c.getValue();
	}

	/**
	 * The row click opens the list dialog, so it must come first; otherwise getLatestAlertDialog
	 * returns an older dialog or none.
	 */
	private static void pick(Activity activity, int row, int index) {
		activity.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void maintainedInfoIsSavedUnlessThePhoneIsAnothers() {
		Activity fix = AppHost.launch(FixAccountActivity.class, new Intent(AppHost.context(), FixAccountActivity.class)
				.putExtra("cardNum", "").putExtra("ck", cookie()).putExtra("user_id", "10001").putExtra("user_type", "1"));
		AppHost.type(fix, R.id.name, "张三丰");
		AppHost.type(fix, R.id.qq, "600001");
		// The first save with this number is expected to be refused. The save only finishes once
		// the phone is changed further down, so the refusal depends on the number alone.
		AppHost.type(fix, R.id.phone, "13800000003");
		pick(fix, R.id.sexLayout, 0);
		pick(fix, R.id.eduLayout, 3);
		fix.findViewById(R.id.saveBtn).performClick();
		AppHost.awaitProgress();
		assertEquals("保存失败", AppHost.toast());
		assertFalse(fix.isFinishing());

		AppHost.type(fix, R.id.phone, "13800000009");
		fix.findViewById(R.id.saveBtn).performClick();
		AppHost.waitFinished(fix);
		JsonObject u = server.store().user("10001");
		assertEquals("张三丰", u.get("name").getAsString());
		assertEquals("600001", u.get("qq").getAsString());
		assertEquals("13800000009", u.get("phone").getAsString());
		// The education entry picked at list position 3 is stored as "4", one above its position.
		assertEquals("4", u.get("education").getAsString());
		// The ID card was never typed, so this checks that a field the screen leaves alone keeps
		// its stored value through the save.
		assertEquals("110101199001011234", u.get("idcard").getAsString());

		server.fault("/app/phoneloginservice/SavemaintainUserInfo.do", "not json");
		// The screen is relaunched with no extras, so it has no cookie or user id. With the fault
		// in place, the save must still leave it open.
		fix = AppHost.launch(FixAccountActivity.class, new Intent(AppHost.context(), FixAccountActivity.class));
		fix.findViewById(R.id.saveBtn).performClick();
		AppHost.awaitProgress();
		assertFalse(fix.isFinishing());
	}

	@Test
	public void cardEditIsRefusedForACardTheUserDoesNotHold() {
		Activity card = AppHost.launch(ModifyCardActivity.class, new Intent(AppHost.context(), ModifyCardActivity.class)
				.putExtra("ck", cookie()).putExtra("user_id", "10001").putExtra("user_type", "1").putExtra("card_id", "k1"));
		card.findViewById(R.id.saveBtn).performClick();
		AppHost.awaitProgress();
		assertEquals("保存失败", AppHost.toast());
		assertFalse(card.isFinishing());

		// The faulted reply is not JSON, and the screen must stay open rather than finish as it
		// would after a good save.
		server.fault("/app/phoneloginservice/SaveeditCard.do", "not json");
		card.findViewById(R.id.saveBtn).performClick();
		AppHost.awaitProgress();
		assertFalse(card.isFinishing());
	}

	@Test
	public void customerServicePageShowsHowToReachService() {
		Activity service = AppHost.launch(CustomerServiceActivity.class, new Intent(AppHost.context(), CustomerServiceActivity.class));
		assertTrue(AppHost.texts(service).contains("如在注册、登录、激活卡号或购买中遇到问题，请联系客服，我们会尽快为您处理。"));
	}
}
