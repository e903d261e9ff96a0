/*
 * Covers the register screen, reached from the login screen's link, and its agreement link. A
 * successful registration returns to the login screen with the new phone filled in. smsCode()
 * requests a code and reads it back from the tag the screen keeps on its code field. submit()
 * fills password, confirmation and code, then taps submit. Refusals are checked by toast, and by
 * the screen staying open with no user stored.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** J16 register: the SMS code, the agreement, new_register.do and the screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class RegTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	/** Asks for an SMS code for this number and returns the code the app received. */
	private static String smsCode(Activity reg, String phone) {
		// The code is read from the view tag rather than the server store, so it is the code the
		// screen itself holds.
		AppHost.type(reg, R.id.txtmobile_num, phone);
		reg.findViewById(R.id.btnpostsms).performClick();
		AppHost.awaitProgress();
		return (String) reg.findViewById(R.id.txtcheck_code).getTag(R.id.check_code);
	}

	/**
	 * Empty strings are allowed, so each field's own check can be reached.
	 */
	private static void submit(Activity reg, String pw, String again, String code) {
		AppHost.type(reg, R.id.txtpassword, pw);
		AppHost.type(reg, R.id.txtre_password, again);
		AppHost.type(reg, R.id.txtcheck_code, code);
		reg.findViewById(R.id.btnsbmint).performClick();
		AppHost.awaitProgress();
	}

	@Test
	public void newAccountRegistersWithItsSmsCodeThenLogsIn() {
		LoginActivity login = LoginTest.open();
		login.findViewById(R.id.txtViewForgetReg).performClick();
		Activity reg = AppHost.follow();
		reg.findViewById(R.id.txtReadAgreement).performClick();
		assertEquals(AgreementActivity.class.getName(), AppHost.follow().getClass().getName());

		String code = smsCode(reg, "13900000009");
		AppHost.type(reg, R.id.txtuser_name, "赵六");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		submit(reg, "zl123456", "zl123456", code);
		assertEquals("保存成功！", AppHost.toast());
		AppHost.waitFinished(reg);

		// Resuming the login screen fills in the registered phone. The password is not typed, so
		// the login click relies on what resuming put into the screen.
		AppHost.resume(login);
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.un)).getText().toString());
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.waitFinished(login);
		assertEquals("1", LoginTest.pref("islogin"));
	}

	@Test
	public void registerRefusesATakenPhoneAWrongCodeAndMismatchedOrEmptyFields() {
		Activity reg = AppHost.launch(RegActivity.class, new Intent(AppHost.context(), RegActivity.class));
		// With no phone typed, the send button answers with a dialog instead of a toast.
		reg.findViewById(R.id.btnpostsms).performClick();
		AppHost.dialogWith("请输入手机号码！");
		smsCode(reg, "13800000001");
		assertEquals("手机号已存在", AppHost.toast());

		String code = smsCode(reg, "13900000009");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		// The checks come in this order: empty password, mismatch, empty code, wrong code.
		submit(reg, "", "", code);
		assertEquals("请输入密码", AppHost.toast());
		submit(reg, "zl123456", "zl654321", code);
		assertEquals("密码与确认密码不一致", AppHost.toast());
		submit(reg, "zl123456", "zl123456", "");
		assertEquals("请输入验证码", AppHost.toast());
		submit(reg, "zl123456", "zl123456", code + "1");
		assertEquals("验证码错误", AppHost.toast());
		assertFalse(reg.isFinishing());
		// Nothing was stored for the new number after all four refusals.
		assertNull(server.store().userByLogin("13900000009"));
	}
}
