/*
 * Robolectric tests of the paper list screens. QGMKActivity lists papers by the "ExamType" extra,
 * and CCSJActivity and BXMKActivity list sprint and school papers. The tests check each screen's
 * title, which papers appear for an exam type, user or major, and how handed-in, once-only and
 * retaken papers are shown. The static helpers list, opensTwoQuestionPaper and
 * retakeIsListedAfresh carry the shared steps. The server field lets a test change the server's
 * data before a list is loaded.
 */
package com.zennerel.nurseexam.fm.testonline.quanguomokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.testonline.benxiaomokao.BXMKActivity;
import com.zennerel.nurseexam.fm.testonline.chongcishijuan.CCSJActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestTest;
import com.smart.activity.SmartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** J32 mock and value-added papers by exam type, J33 sprint and school papers, J47 man-machine papers. */
@RunWith(RobolectricTestRunner.class)
public class PaperListsTest {
	/**
	 * Kept from setUp so that a test can edit the server's store before a list loads.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	/**
	 * Either extra may be null. Waiting for loading before returning lets callers read the loaded
	 * tabs and rows.
	 */
	static Activity list(Class<? extends Activity> cls, String type, String name) {
		Activity a = AppHost.launch(cls, new Intent().putExtra("ExamType", type).putExtra("ExamName", name));
		AppHost.awaitProgress();
		return a;
	}

	/** Checks a list screen's title and opens a paper of two questions from its first subject's tab, confirming the dialog if one is named. */
	static void opensTwoQuestionPaper(Activity a, String title, String pageName, String dialog) {
		assertTrue(AppHost.texts(a).contains(title));
		AppHost.paper(a, "专业实务", pageName, true);
		// A null dialog means the paper opens at once. Otherwise the dialog with that text is
		// confirmed first.
		if (dialog != null) {
			AppHost.press(AppHost.dialogWith(dialog), DialogInterface.BUTTON_POSITIVE);
		}
		Activity exam = AppHost.follow();
		AppHost.awaitProgress();
		// "1/2" shows the paper opened at its first of two questions.
		assertEquals("1/2", ((TextView) exam.findViewById(R.id.txtPageNumber)).getText().toString());
	}

	/** Hands in a paper unanswered, opens it again to retake it and goes back: the list, loaded again, shows it without its score. */
	static void retakeIsListedAfresh(Class<? extends Activity> cls, String type, String tab, String pageName) {
		// The last argument of AppHost.paper is true where the test goes on to open the paper and
		// false where it only reads the row.
		Activity a = list(cls, type, null);
		AppHost.paper(a, tab, pageName, true);
		Activity exam = AppHost.follow();
		AppHost.awaitProgress();
		ModelTestTest.handIn(exam);
		// The list is launched again so that it shows the hand-in; the unanswered paper's row then
		// contains "0".
		a = list(cls, type, null);
		assertTrue(AppHost.paper(a, tab, pageName, true).contains("0"));
		// Tapping a handed-in paper asks first; the positive button starts the retake.
		AppHost.press(AppHost.dialogWith("此试题您已交卷"), DialogInterface.BUTTON_POSITIVE);
		Activity retake = AppHost.follow();
		AppHost.awaitProgress();
		((SmartActivity) retake).getTitleBar().getLogoView().performClick();
		AppHost.returnResult(retake, a);
		AppHost.awaitProgress();
		// Once the result reaches the list and it reloads, the row no longer contains "0".
		assertFalse(AppHost.paper(a, tab, pageName, false).contains("0"));
	}

	@Test
	public void listsShowARetakenPaperAfreshOnReturn() {
		retakeIsListedAfresh(QGMKActivity.class, "7", "实践能力", "预测试卷（一）");
		retakeIsListedAfresh(BXMKActivity.class, null, "专业实务", "本校模考（一）");
	}

	@Test
	public void eachExamTypeListsItsOwnPapers() {
		// Each entry holds an exam type, the title it gives the screen, a tab and a paper expected
		// on that tab.
		String[][] types = {{"7", "预测试卷", "实践能力", "预测试卷（一）"}, {"12", "图书增值练习", "专业实务", "图书增值试卷（一）"}};
		for (String[] t : types) {
			Activity a = list(QGMKActivity.class, t[0], t[1]);
			assertTrue(AppHost.texts(a).contains(t[1]));
			AppHost.paper(a, t[2], t[3], false);
			// The "模拟试卷（一）" paper must not appear under these types.
			assertFalse(AppHost.texts(a).contains("模拟试卷（一）"));
		}
		opensTwoQuestionPaper(list(CCSJActivity.class, null, null), "冲刺试卷", "冲刺试卷（一）", null);
		// With no type, the "ExamName" extra alone still titles the screen.
		assertTrue(AppHost.texts(list(QGMKActivity.class, null, "增值服务")).contains("增值服务"));
	}

	@Test
	public void schoolPapersAreTheUsersSchoolsOnly() {
		opensTwoQuestionPaper(list(BXMKActivity.class, null, null), "本校模考", "本校模考（一）", null);

		// Switches the stored "uid" to another user. The reloaded school list then lacks the
		// "专业实务" tab, because its papers belong to the first user's school.
		AppHost.context().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("uid", "10002").commit();
		assertFalse(AppHost.texts(list(BXMKActivity.class, null, null)).contains("专业实务"));
	}

	@Test
	public void onceOnlyPaperIsHandedInOnceAndItsRetakeRefused() {
		// Papers of type 11 may be done once, and opening one warns of this in a dialog.
		Activity a = list(QGMKActivity.class, "11", "图书增值试卷");
		AppHost.paper(a, "专业实务", "图书增值试卷（一）", true);
		AppHost.press(AppHost.dialogWith("本次试卷是购买正版图书的增值服务，限做一次，请不要浪费宝贵的机会哦！"), DialogInterface.BUTTON_POSITIVE);
		Activity exam = AppHost.follow();
		AppHost.awaitProgress();
		AppHost.answer(exam, 0, "C");
		ModelTestTest.handIn(exam);
		// Handing in this paper also closes the list it was opened from.
		assertTrue(a.isFinishing());

		a = list(QGMKActivity.class, "11", "图书增值试卷");
		// The row now contains "1", the score from answering "C", where the unanswered paper above
		// showed "0".
		assertTrue(AppHost.paper(a, "专业实务", "图书增值试卷（一）", true).contains("1"));
		AlertDialog done = AppHost.dialogWith("此试题您已交卷");
		// The handed-in dialog hides its positive button, so no retake can start.
		assertEquals(View.GONE, done.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		done.dismiss();

		// Under type 12 the same paper opens again. It only shows the once-only toast, and its
		// save and undone buttons neither close nor leave the exam.
		a = list(QGMKActivity.class, "12", "图书增值练习");
		AppHost.paper(a, "专业实务", "图书增值试卷（一）", true);
		AppHost.press(AppHost.dialogWith("此试题您已交卷"), DialogInterface.BUTTON_POSITIVE);
		exam = AppHost.follow();
		AppHost.awaitProgress();
		assertEquals("本次试卷限做一次", AppHost.toast());
		exam.findViewById(R.id.btnSave).performClick();
		exam.findViewById(R.id.btnGetUnDone).performClick();
		assertFalse(exam.isFinishing());
	}

	@Test
	public void manMachinePapersAreThoseOfTheChosenMajor() {
		// Records a major for the user and type 13. The type 13 list then leaves out the other
		// major's "助产实务" subject.
		server.store().chooseMajor("10001", "13", "m1");
		Activity a = list(QGMKActivity.class, "13", null);
		assertFalse(AppHost.texts(a).contains("助产实务"));
		opensTwoQuestionPaper(a, "人机对话", "人机对话（护理）", "本次试卷限做一次，请不要浪费宝贵的机会哦！");
	}
}
