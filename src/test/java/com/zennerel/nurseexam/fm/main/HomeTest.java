/*
 * Drives HomeActivity under Robolectric through its tabs, its two QR scan buttons and its home
 * tiles, and checks which activity each action starts and with which extras. Each test takes the
 * server from AppHost.server() in setUp. Tests that need a signed-in user call AppHost.login
 * before AppHost.home(), so the home screen is built with the user already logged in. The static
 * helpers tab, currentTab and started are package-private and are also used by MyTabTest and
 * StudyMenuTest.
 */
package com.zennerel.nurseexam.fm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.login.KVideosActivity;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.login.RegActivity;
import com.zennerel.nurseexam.fm.machine.MachineActivity;
import com.zennerel.nurseexam.fm.shop.ShopHomeActivity;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** J02 home tabs, J05 QR routing, J07 home tiles, J14 web page screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Only the man-machine test uses this, to change what the server's store returns between two
	 * clicks on the same tile.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	/**
	 * Idling the main looper after the click runs the tab change and any work it posts, so callers
	 * can assert straight away. The tests treat index 0 as the first tab, 1 as study and 2 as My.
	 */
	static void tab(Activity home, int index) {
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int currentTab(Activity home) {
		return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	/**
	 * Reads the next intent AppHost has recorded as started. If nothing was started, getComponent
	 * on the null result throws, so callers must expect an activity.
	 */
	static String started() {
		return AppHost.nextStarted().getComponent().getClassName();
	}

	@Test
	public void studyAndMyTabsNeedLoginAndLoginLandsOnStudyTab() {
		// A guest tapping the study tab is sent to LoginActivity, and the tab host stays on tab 0.
		HomeActivity home = AppHost.home();
		tab(home, 1);
		assertEquals(LoginActivity.class.getName(), started());
		assertEquals(0, currentTab(home));

		// Logging in through the home login button and returning the login result to home switches
		// to the study tab, index 1.
		home.findViewById(R.id.btnlogin).performClick();
		Activity login = AppHost.follow();
		AppHost.fillLogin(login, "zhangsan", "zs123456", false);
		AppHost.returnResult(login, home);
		assertEquals(1, currentTab(home));
		tab(home, 2);
		assertEquals(2, currentTab(home));
		// Once logged in, moving to the My tab starts no further activity.
		assertNull(AppHost.nextStarted());
	}

	/**
	 * Clicks the given scan button and follows into the capture screen. It types the code into
	 * that screen's first EditText, confirms, hands the capture result back to home, and returns
	 * whatever home starts next.
	 */
	private Intent scan(HomeActivity home, int button, String code) {
		home.findViewById(button).performClick();
		Activity capture = AppHost.follow();
		((EditText) AppHost.find(capture.getWindow().getDecorView(), EditText.class)).setText(code);
		AppHost.clickText(capture.getWindow().getDecorView(), "确定");
		AppHost.returnResult(capture, home);
		return AppHost.nextStarted();
	}

	@Test
	public void scannedCodesOpenWebPagesOrAPracticePaper() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();

		// The name parameter selects the target page. For A_101, the part after A_ becomes
		// analysis_qr_code_id=101.
		Intent page = scan(home, R.id.qrCodeBtn, "http://qr.example/q?name=A_101");
		assertEquals("/phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=101", page.getStringExtra("weburl"));
		Activity web = AppHost.launch(UserShowWebPageActivity.class, page);
		WebView view = (WebView) AppHost.find(web.getWindow().getDecorView(), WebView.class);
		// The web page screen loads the server URL joined with the weburl extra.
		assertEquals(Tools.getServerUrl() + page.getStringExtra("weburl"), shadowOf(view).getLastLoadedUrl());

		// B_2016 maps to the history page 2016.html and to a title built from the same year.
		Intent history = scan(home, R.id.qrCodeBtn, "http://qr.example/q?name=B_2016");
		assertEquals("/upload/html/history/2016.html", history.getStringExtra("weburl"));
		assertEquals("2016年护士执业考试", history.getStringExtra("title"));

		// The study tab has its own scan button, qrCodeBtn1. awaitProgress waits for the tab's
		// load before the scan. A plain code opens QuestionActivity and is passed on unchanged as
		// qrcode.
		tab(home, 1);
		AppHost.awaitProgress();
		Intent paper = scan(home, R.id.qrCodeBtn1, "ZX2017001");
		assertEquals(QuestionActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("ZX2017001", paper.getStringExtra("qrcode"));
	}

	@Test
	public void tilesOpenTheShopAndVideosAndAskGuestsToLogIn() {
		HomeActivity home = AppHost.home();
		// Each pair holds a view id name and the menu_type extra the shop intent must carry. The
		// ids are resolved with getIdentifier because they are written here as strings.
		String[][] shop = {{"lay_jdks", "00"}, {"lay_ksts", "01"}, {"lay_mnkc", "02"}};
		for (String[] tile : shop) {
			home.findViewById(home.getResources().getIdentifier(tile[0], "id", home.getPackageName())).performClick();
			Intent i = AppHost.nextStarted();
			assertEquals(ShopHomeActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(tile[1], i.getStringExtra("menu_type"));
		}
		home.findViewById(R.id.lay_kcsk).performClick();
		assertEquals(KVideosActivity.class.getName(), started());
		home.findViewById(R.id.btnregister).performClick();
		assertEquals(RegActivity.class.getName(), started());
		home.findViewById(R.id.lay_rjdh).performClick();
		// For a guest, the lay_rjdh tile shows a dialog with this text, and its positive button
		// leads to LoginActivity.
		AppHost.press(AppHost.dialogWith("请您先登录，以便更好地体验全部功能"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void manMachineTileFollowsTheServerAndOtherTilesWork() {
		AppHost.login("zhangsan", "zs123456", true);
		final HomeActivity home = AppHost.home();
		// Before chooseMajor is called, the tile starts MachineActivity after its server call.
		home.findViewById(R.id.lay_rjdh).performClick();
		AppHost.awaitProgress();
		assertEquals(MachineActivity.class.getName(), started());

		// After chooseMajor, the same tile starts QGMKActivity, whose ExamType extra is the second
		// argument, 13.
		server.store().chooseMajor("10001", "13", "m1");
		home.findViewById(R.id.lay_rjdh).performClick();
		AppHost.awaitProgress();
		Intent qgmk = AppHost.nextStarted();
		assertEquals(QGMKActivity.class.getName(), qgmk.getComponent().getClassName());
		assertEquals("13", qgmk.getStringExtra("ExamType"));

		// lay_jjb switches home to the study tab rather than starting an activity, and lay_zb
		// posts exactly one notification.
		home.findViewById(R.id.lay_jjb).performClick();
		assertEquals(1, currentTab(home));
		home.findViewById(R.id.lay_zb).performClick();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}
}
