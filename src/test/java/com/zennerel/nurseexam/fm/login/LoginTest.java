/*
 * Covers the login screen's replies and the profile screen a first login opens. The "login" shared
 * preferences are read through pref(), and the screen is opened through open(); both are
 * package-visible and also used by PasswordTest, RegTest and StartTest. tryLogin types the name
 * and password, taps login and waits for progress. Refusals are checked by toast or dialog text
 * and by the value left in "islogin". server.fault swaps an endpoint's reply. The profile flow
 * needs AppHost.returnResult to hand the profile's result back before the login screen finishes.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StandInServer;

/** J15 login: its statuses, remember me and the links; J20 the profile a first login completes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	static String pref(String key) {
		// A missing key reads as "", so a cleared value and one never saved compare the same.
		return AppHost.context().getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
	}

	static LoginActivity open() {
		return AppHost.launch(LoginActivity.class, new Intent(AppHost.context(), LoginActivity.class));
	}

	private void tryLogin(LoginActivity login, String un, String pw) {
		AppHost.type(login, R.id.un, un);
		AppHost.type(login, R.id.pw, pw);
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.awaitProgress();
	}

	@Test
	public void loginFinishesAndRemembersOnlyWhenAsked() {
		LoginActivity login = open();
		AppHost.fillLogin(login, "zhangsan", "zs123456", true);
		// Here fillLogin is called with remember set to true, and name, password, uid and
		// "islogin" "1" are all kept.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1", pref("islogin"));
		assertEquals("10001", pref("uid"));
		assertEquals("zhangsan", pref("un"));
		assertEquals("zs123456", pref("pw"));

		// A second screen shows the remembered name already filled in. Logging in with remember
		// off then clears the saved name and password.
		LoginActivity again = open();
		assertEquals("zhangsan", String.valueOf(((android.widget.EditText) again.findViewById(R.id.un)).getText()));
		AppHost.fillLogin(again, "zhangsan", "zs123456", false);
		assertEquals("", pref("un"));
		assertEquals("", pref("pw"));
	}

	@Test
	public void wrongPasswordUnmaintainedAccountAndBadReplyStayOnTheScreen() {
		LoginActivity login = open();
		tryLogin(login, "zhangsan", "wrong");
		assertEquals("用户名或密码错误", AppHost.toast());
		// On refusal, "islogin" holds a value that differs for each kind of refusal; these values
		// are checked exactly as written.
		assertEquals("90", pref("islogin"));

		tryLogin(login, "wangwu", "ww123456");
		AppHost.dialogWith("您的信息没有维护正确，请去网站进行维护！网站地址:http://www.exam-site.example。电话:010-55501234");
		assertEquals("93", pref("islogin"));
		assertFalse(login.isFinishing());

		// "{}" is valid JSON without the expected fields, so it gives the parameter-error toast
		// instead of a network failure.
		server.fault("/app/bus_syrj_security_check", "{}");
		tryLogin(login, "zhangsan", "zs123456");
		assertEquals("返回参数异常", AppHost.toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void firstLoginCompletesTheProfileThenFinishes() {
		LoginActivity login = open();
		((CheckBox) login.findViewById(R.id.cBoxAutoLog)).setChecked(true);
		tryLogin(login, "lisi", "ls123456");
		Activity profile = AppHost.follow();
		assertTrue(profile instanceof PerfectInformationActivity);
		// The login screen stays open while the profile screen is in front, and finishes only once
		// the profile's result is returned to it.
		assertFalse(login.isFinishing());

		AppHost.type(profile, R.id.txtmobile_num, "13800000001");
		profile.findViewById(R.id.btnpostsms).performClick();
		AppHost.awaitProgress();
		assertEquals("手机号已存在", AppHost.toast());
		AppHost.type(profile, R.id.txtmobile_num, "13800000002");
		profile.findViewById(R.id.btnpostsms).performClick();
		AppHost.awaitProgress();
		// The issued code is read from the tag the screen keeps under R.id.check_code. Appending
		// "1" makes a code that cannot match.
		String code = (String) profile.findViewById(R.id.txtcheck_code).getTag(R.id.check_code);
		((CheckBox) profile.findViewById(R.id.cb_agree)).setChecked(true);
		profile.findViewById(R.id.btnsbmint).performClick();
		// The name check runs before the code check, so no request is sent here.
		assertEquals("请输入真实姓名姓名", AppHost.toast());
		AppHost.type(profile, R.id.txtuser_name, "李四");
		AppHost.type(profile, R.id.txtcheck_code, code + "1");
		profile.findViewById(R.id.btnsbmint).performClick();
		AppHost.awaitProgress();
		assertEquals("验证码错误", AppHost.toast());
		AppHost.type(profile, R.id.txtcheck_code, code);
		profile.findViewById(R.id.btnsbmint).performClick();
		AppHost.waitFinished(profile);
		// The profile has finished, but the login screen only sees its result after returnResult
		// delivers it.
		AppHost.returnResult(profile, login);

		assertTrue(login.isFinishing());
		assertEquals("1", pref("islogin"));
		assertEquals("10002", AppUser.getInstance().getUserUID());
		assertEquals("李四", server.store().user("10002").get("name").getAsString());
		// The phone bound during the profile step also works as a login name.
		AppHost.login("13800000002", "ls123456", true);
		assertEquals("1", pref("islogin"));
	}

	@Test
	public void linksOpenRegisterFindPasswordAndWeiboWhileWeChatIsMissing() {
		LoginActivity login = open();
		login.findViewById(R.id.btnweixin).performClick();
		// WeChat is not installed in this environment, so tapping it only shows a toast. Weibo, on
		// the other hand, starts an ACTION_VIEW browser intent.
		assertEquals("微信未安装", AppHost.toast());
		login.findViewById(R.id.btnweibo).performClick();
		Intent browser = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://www.weibo.com/"));
		login.findViewById(R.id.txtViewForgetReg).performClick();
		assertEquals(RegActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		login.findViewById(R.id.txtViewForgetPW).performClick();
		assertEquals(FindBackActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}
}
