/*
 * Covers the man-machine dialogue entry on the home screen. The major list loads from the server,
 * one major is picked by its text, and saving starts QGMKActivity with "ExamType" "13". Once a
 * major is saved, tapping the home entry again goes straight to QGMKActivity. The second test
 * removes a major from the server's list before the screen resumes and reloads. It then checks
 * that the earlier choice still saves.
 */
package com.zennerel.nurseexam.fm.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StandInServer;

/** J47 man-machine dialogue: choose a major, save it, then the dialogue papers (exam type 13). */
@RunWith(RobolectricTestRunner.class)
public class MachineTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	@Test
	public void saveAMajorThenOpenTheDialoguePapers() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		home.findViewById(R.id.lay_rjdh).performClick();
		Activity machine = AppHost.follow();
		AppHost.awaitProgress();
		// Progress is awaited before this, because the majors arrive after the screen starts.
		assertTrue(AppHost.texts(machine).containsAll(Arrays.asList("护理", "助产", "涉外护理")));
		machine.findViewById(R.id.btnsbmint).performClick();
		// Saving with no major chosen is refused locally.
		assertEquals("请选择专业", AppHost.toast());

		AppHost.clickText(machine.getWindow().getDecorView(), "涉外护理");
		machine.findViewById(R.id.btnsbmint).performClick();
		AppHost.awaitProgress();
		// settle lets the save's follow-up start run, so nextStarted below finds QGMKActivity.
		AppHost.settle();
		assertEquals("保存成功！", AppHost.toast());
		Intent qgmk = AppHost.nextStarted();
		assertEquals(QGMKActivity.class.getName(), qgmk.getComponent().getClassName());
		assertEquals("13", qgmk.getStringExtra("ExamType"));
		assertTrue(machine.isFinishing());

		home.findViewById(R.id.lay_rjdh).performClick();
		AppHost.awaitProgress();
		// With the major saved, the home entry skips the chooser and starts QGMKActivity directly.
		assertEquals(QGMKActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theChosenMajorStaysChosenWhenTheListChangesOnReturn() {
		AppHost.login("zhangsan", "zs123456", true);
		AppHost.home().findViewById(R.id.lay_rjdh).performClick();
		Activity machine = AppHost.follow();
		AppHost.awaitProgress();
		AppHost.clickText(machine.getWindow().getDecorView(), "涉外护理");
		// The first major is removed, so the list reloaded on resume has different positions. The
		// save must still succeed for the major chosen earlier.
		server.store().list("majors").remove(0);
		AppHost.resume(machine);
		AppHost.awaitProgress();
		machine.findViewById(R.id.btnsbmint).performClick();
		AppHost.awaitProgress();
		AppHost.settle();
		assertEquals("保存成功！", AppHost.toast());
	}
}
