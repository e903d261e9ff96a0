/*
 * Covers resetting a forgotten password with an SMS code, changing a password while logged in,
 * changing the contact phone, and the SMS countdowns on five screens. click() taps and waits for
 * progress. resetWith fills the code and both passwords before submitting. Codes come either from
 * server.store().smsCodes or from the tag the screen keeps on its code field. Refusals are checked
 * by toast, and by the stored password or the screen staying open. The success paths end by
 * logging in again with the new password or phone.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StandInServer;

/** J17 find back a password by SMS, J18 change it, J19 change the contact phone; the SMS countdowns. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	/**
	 * Waiting after every tap means a network reply has been handled before the next assertion.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.awaitProgress();
	}

	private static void resetWith(Activity find, String code, String pw, String again) {
		AppHost.type(find, R.id.verifycode, code);
		AppHost.type(find, R.id.pw, pw);
		AppHost.type(find, R.id.pw2, again);
		click(find, R.id.submitBtn);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		// The find-back screen is reached through the login screen's link, so the link and the
		// flow are exercised together.
		LoginTest.open().findViewById(R.id.txtViewForgetPW).performClick();
		Activity find = AppHost.follow();
		AppHost.type(find, R.id.phone, "13800000001");
		click(find, R.id.verifybtn);
		// Submit is enabled only after a code has been sent; the unknown-phone case below leaves
		// it disabled.
		assertTrue(find.findViewById(R.id.submitBtn).isEnabled());
		resetWith(find, server.store().smsCodes.get("13800000001"), "zs654321", "zs654321");
		assertEquals("保存成功！", AppHost.toast());
		assertTrue(find.isFinishing());
		AppHost.login("zhangsan", "zs654321", true);
		assertEquals("1", LoginTest.pref("islogin"));
	}

	@Test
	public void findBackRefusesAnUnknownPhoneMismatchedPasswordsAndAWrongCode() {
		Activity find = AppHost.launch(FindBackActivity.class, new Intent(AppHost.context(), FindBackActivity.class));
		AppHost.type(find, R.id.phone, "13900000000");
		click(find, R.id.verifybtn);
		assertEquals("手机号不存在", AppHost.toast());
		assertFalse(find.findViewById(R.id.submitBtn).isEnabled());

		AppHost.type(find, R.id.phone, "13800000001");
		click(find, R.id.verifybtn);
		String code = server.store().smsCodes.get("13800000001");
		// This submission has a valid code but mismatched passwords, so the refusal comes from the
		// local password check.
		resetWith(find, code, "zs654321", "zs000000");
		assertEquals("两次输入的密码不一致", AppHost.toast());
		resetWith(find, code + "1", "zs654321", "zs654321");
		assertEquals("验证码错误", AppHost.toast());
		assertFalse(find.isFinishing());
		// After every refusal the stored password is still the original one.
		assertEquals("zs123456", server.store().user("10001").get("password").getAsString());
	}

	@Test
	public void changedPasswordNeedsTheOldOneThenANewLogin() {
		AppHost.login("zhangsan", "zs123456", true);
		Activity edit = AppHost.launch(EditPassActivity.class, new Intent(AppHost.context(), EditPassActivity.class));
		AppHost.type(edit, R.id.phone, "13800000001");
		click(edit, R.id.verifybtn);
		assertTrue(edit.findViewById(R.id.submitBtn).isEnabled());
		AppHost.type(edit, R.id.opw, "wrong");
		AppHost.type(edit, R.id.pw, "zs654321");
		AppHost.type(edit, R.id.pw2, "zs654321");
		click(edit, R.id.submitBtn);
		// The code field is still empty here, yet the old-password error is reported, so the old
		// password is checked first.
		assertEquals("原密码错误", AppHost.toast());

		AppHost.type(edit, R.id.opw, "zs123456");
		String code = server.store().smsCodes.get("13800000001");
		AppHost.type(edit, R.id.verifycode, code + "1");
		click(edit, R.id.submitBtn);
		assertEquals("验证码错误", AppHost.toast());
		AppHost.type(edit, R.id.verifycode, code);
		click(edit, R.id.submitBtn);
		// Pressing the positive button finishes the edit screen and opens the login screen, where
		// the new password must work.
		AppHost.press(AppHost.dialogWith("修改密码成功后需要您重新登录，以便更好地体验全部功能"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		Activity login = AppHost.follow();
		assertTrue(login instanceof LoginActivity);
		AppHost.fillLogin(login, "zhangsan", "zs654321", true);
		assertEquals("1", LoginTest.pref("islogin"));
	}

	@Test
	public void smsCountdownsEndWithTheirScreens() {
		for (Class<? extends Activity> cls : Arrays.asList(FindBackActivity.class, EditPassActivity.class, RegActivity.class,
				ModifyContactActivity.class, PerfectInformationActivity.class)) {
			final Activity screen = AppHost.launch(cls, new Intent(AppHost.context(), cls));
			// FindBack and EditPass take R.id.phone and verifybtn with a registered number. The
			// other three screens take txtmobile_num and btnpostsms with a number not yet
			// registered, since those screens refuse taken numbers.
			final boolean own = screen instanceof FindBackActivity || screen instanceof EditPassActivity;
			AppHost.type(screen, own ? R.id.phone : R.id.txtmobile_num, own ? "13800000001" : "13911112222");
			// screen and own are final so the lambda can capture them. The lambda sends the code
			// that starts the countdown.
			AppHost.countdownEndsWithScreen(screen, () -> click(screen, own ? R.id.verifybtn : R.id.btnpostsms));
		}
	}

	@Test
	public void contactPhoneChangesWithItsSmsCodeThenLogsInWithIt() {
		AppHost.login("zhangsan", "zs123456", true);
		Activity contact = AppHost.launch(ModifyContactActivity.class, new Intent(AppHost.context(), ModifyContactActivity.class));
		// The contact screen shows the logged-in account's login name.
		assertTrue(AppHost.texts(contact).contains("zhangsan"));
		AppHost.type(contact, R.id.txtmobile_num, "13800000003");
		click(contact, R.id.btnpostsms);
		assertEquals("手机号已存在", AppHost.toast());
		AppHost.type(contact, R.id.txtmobile_num, "13911112222");
		click(contact, R.id.btnpostsms);
		String code = (String) contact.findViewById(R.id.txtcheck_code).getTag(R.id.check_code);
		AppHost.type(contact, R.id.txtcheck_code, code + "1");
		click(contact, R.id.btnsbmint);
		assertEquals("验证码错误", AppHost.toast());

		AppHost.type(contact, R.id.txtcheck_code, code);
		click(contact, R.id.btnsbmint);
		assertEquals("保存成功！", AppHost.toast());
		// After the save, the login screen opens with the new phone already saved as "un".
		Activity login = AppHost.follow();
		assertEquals("13911112222", LoginTest.pref("un"));
		AppHost.fillLogin(login, "13911112222", "zs123456", true);
		// Logging in with the new phone reaches the same uid, so the phone changed on the existing
		// account.
		assertEquals("10001", LoginTest.pref("uid"));
	}
}
