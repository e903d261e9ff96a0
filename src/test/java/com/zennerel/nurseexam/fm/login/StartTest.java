/*
 * Covers the start screen, the single-device check, the update check and exiting from the home
 * screen. start() launches StartActivity and returns whatever it starts. A saved login is replayed
 * before home opens; without one, home is started at once. The device check and the update both
 * show dialogs on the home screen, pressed through AppHost.press. After exit, a menu request sent
 * through Ion's default instance shows what the server answers once the session has ended.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StandInServer;

/** J01 start, J03 device check, J04 version check and update, J06 exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	private Activity start() {
		AppHost.launch(StartActivity.class, new Intent(AppHost.context(), StartActivity.class));
		return AppHost.follow();
	}

	@Test
	public void savedLoginLogsInBeforeHome() {
		// The uid is cleared first, so the assertion below proves the saved login set it.
		AppUser.getInstance().setUserUID(null);
		AppHost.saveLogin("zhangsan", "zs123456");
		assertTrue(start() instanceof HomeActivity);
		assertEquals("1", LoginTest.pref("islogin"));
		assertEquals("10001", AppUser.getInstance().getUserUID());
	}

	@Test
	public void refusedSavedLoginStillOpensHomeLoggedOut() {
		AppHost.saveLogin("zhangsan", "wrong");
		assertTrue(start() instanceof HomeActivity);
		// A refused saved login still opens home, with "islogin" set to "2" instead of "1".
		assertEquals("2", LoginTest.pref("islogin"));
	}

	@Test
	public void withoutSavedLoginHomeOpensAtOnce() {
		AppHost.launch(StartActivity.class, new Intent(AppHost.context(), StartActivity.class));
		// There is no follow or await here, because home is the very next start.
		assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anotherDeviceOfTheSameAccountIsBlocked() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity first = AppHost.home();
		// The first device sees only a progress dialog and stays open.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(first.isFinishing());

		// The refusal depends on this file being missing on the second launch. The refusal dialog
		// cannot be cancelled, and its positive button finishes the screen.
		new File(Environment.getExternalStorageDirectory(), ".ksw.txt").delete();
		HomeActivity other = AppHost.launch(HomeActivity.class, new Intent(AppHost.context(), HomeActivity.class));
		AlertDialog refusal = AppHost.dialogWith("该账号已在其他设备上使用，不能在本设备上登录。");
		assertFalse(shadowOf(refusal).isCancelable());
		AppHost.press(refusal, DialogInterface.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
	}

	@Test
	public void newVersionIsDownloadedAndCheckedBeforeInstall() {
		// The store's version is set, so the check offers an update. The storage permission is
		// granted, so the download can be written.
		server.store().version = "2.0";
		shadowOf((android.app.Application) AppHost.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.launch(HomeActivity.class, new Intent(AppHost.context(), HomeActivity.class));
		AppHost.press(AppHost.dialogWith("发现新版本是否更新"), DialogInterface.BUTTON_POSITIVE);
		AppHost.press(AppHost.dialogWith("是否安装？"), DialogInterface.BUTTON_POSITIVE);
		// The downloaded package fails its check, so the file is removed and the home screen
		// finishes.
		assertEquals("安装包校验失败", AppHost.toast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "NurseExam.apk").exists());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksThenLogsOutAndCloses() throws Exception {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.press(AppHost.dialogWith("您确定要退出吗?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// settle lets the logout request complete before the menu request is sent through Ion's
		// default instance, with whatever cookies the logout left.
		AppHost.settle();
		JsonObject menu = Ion.with(AppHost.context()).load(Tools.getServerUrl() + "/phone/menu/getMenuList.do").asJsonObject().get();
		assertEquals("0", menu.get("error_code").getAsString());
	}
}
