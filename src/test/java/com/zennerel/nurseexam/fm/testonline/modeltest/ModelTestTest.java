/*
 * Runs model papers through the list, the timed exam screen and the review. The tests cover saving
 * and continuing, handing in, scoring, the right/wrong grid, retaking, and the countdown kept in
 * shared preferences. The helpers chain in order: papers() loads the list, open() taps a paper and
 * answers any dialog, and handIn() confirms and waits for the exam to close. handInP1() uses all
 * three to reach a handed-in first paper with two of its three answers right.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.testonline.view.QuestionReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J29 model paper tabs, J30 timed paper, J31 review of a handed-in paper with its right/wrong grid (J28). */
@RunWith(RobolectricTestRunner.class)
public class ModelTestTest {
	/**
	 * The first paper's title, as its list row shows it.
	 */
	static final String P1 = "模拟试卷（一）";

	@Before
	public void setUp() {
		AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	/**
	 * The app's shared preferences, where the exam keeps its remaining seconds under SurplusTime
	 * and under a key for each paper and user.
	 */
	static SharedPreferences share() {
		return AppHost.context().getSharedPreferences("com.zennerel.nurseexam.share", Context.MODE_PRIVATE);
	}

	/**
	 * Opens the model paper list and waits for its papers to load.
	 */
	static Activity papers() {
		Activity list = AppHost.launch(ModelTestActivity.class, new Intent().putExtra("ExamName", "模拟试卷"));
		AppHost.awaitProgress();
		return list;
	}

	/** Opens a paper from the list; a paper already started or handed in asks first, and the given button is pressed. */
	static Activity open(Activity list, String tab, String pageName, String dialog, int button) {
		// Passing true to AppHost.paper taps the row. Any resume or handed-in dialog appears
		// before the exam starts, so it is answered before following.
		AppHost.paper(list, tab, pageName, true);
		if (dialog != null) {
			AppHost.press(AppHost.dialogWith(dialog), button);
		}
		Activity exam = AppHost.follow();
		AppHost.awaitProgress();
		return exam;
	}

	public static void handIn(Activity exam) {
		// On the exam screen btnGetAnlysis hands the paper in. The screen finishes with a success
		// toast only after the warning dialog is accepted.
		exam.findViewById(R.id.btnGetAnlysis).performClick();
		AppHost.press(AppHost.dialogWith("交卷之后不可继续作答！"), DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFinished(exam);
		assertEquals("交卷成功!", AppHost.toast());
	}

	/** Hands in P1 with the first (single choice) and third (multiple choice without A) right and the second wrong. */
	public static void handInP1() {
		Activity list = papers();
		// A fresh paper opens without a dialog, so null is passed and the button value is unused.
		Activity exam = open(list, "专业实务", P1, null, 0);
		AppHost.answer(exam, 0, "C");
		AppHost.answer(exam, 1, "A");
		AppHost.answer(exam, 2, "B", "D");
		handIn(exam);
		assertTrue(list.isFinishing());
	}

	@Test
	public void paperIsSavedContinuedAndHandedInAndItsScoreIsListed() {
		Activity list = papers();
		// The list shows a second subject tab besides the one these tests use.
		assertTrue(AppHost.texts(list).contains("实践能力"));
		// Passing false only reads the row's texts; here it checks that the second paper is listed
		// under the tab.
		assertTrue(AppHost.paper(list, "专业实务", "模拟试卷（二）", false).contains("专业实务"));
		Activity exam = open(list, "专业实务", P1, null, 0);
		assertEquals("1/3", ((android.widget.TextView) exam.findViewById(R.id.txtPageNumber)).getText().toString());
		AppHost.answer(exam, 0, "C");
		// Saving closes the exam and the list behind it, which is why the list is loaded again
		// below.
		exam.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(exam);
		assertEquals("保存成功!", AppHost.toast());
		assertTrue(list.isFinishing());

		list = papers();
		// A saved paper asks whether to continue. The negative button resumes the paper with the
		// saved answer on question 0.
		exam = open(list, "专业实务", P1, "您尚未完成此试卷", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[C]", AppHost.checked(exam, 0).toString());
		AppHost.answer(exam, 1, "A");
		AppHost.answer(exam, 2, "B", "D");
		handIn(exam);

		// The reloaded row shows 2, as two of the three answers are right.
		assertTrue(AppHost.paper(papers(), "专业实务", P1, false).contains("2"));
	}

	@Test
	public void handedInPaperIsReviewedWithItsGridAndRetakenAfresh() {
		// Reviewing a paper id the server does not know shows a toast that it is missing, and both
		// buttons then start nothing.
		Activity none = AppHost.launch(QuestionReviewActivity.class, new Intent().putExtra("exam_type", "1").putExtra("pageID", "p9").putExtra("subjectID", "k1"));
		AppHost.awaitProgress();
		assertEquals("试卷不存在", AppHost.toast());
		none.findViewById(R.id.btnGetUnDone).performClick();
		none.findViewById(R.id.btnGetAnlysis).performClick();
		assertNull(AppHost.nextStarted());

		handInP1();
		Activity list = papers();
		AppHost.paper(list, "专业实务", P1, true);
		// For a handed-in paper, the dialog's negative button opens the review with the submitted
		// answers.
		AppHost.press(AppHost.dialogWith("此试题您已交卷"), DialogInterface.BUTTON_NEGATIVE);
		Activity review = AppHost.follow();
		assertTrue(review instanceof QuestionReviewActivity);
		AppHost.awaitProgress();
		assertEquals("[B, D]", AppHost.checked(review, 2).toString());
		assertEquals("[A]", AppHost.checked(review, 1).toString());
		review.findViewById(R.id.btnGetUnDone).performClick();
		Activity grid = AppHost.follow();
		// The review grid marks right answers green and wrong ones red: C right, A wrong, B with D
		// right.
		assertArrayEquals(new int[] {Color.GREEN, Color.RED, Color.GREEN}, AppHost.cells(grid));
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		AppHost.returnResult(grid, review);
		assertEquals(1, ((ViewPager) review.findViewById(R.id.contentView)).getCurrentItem());

		// The positive button retakes the paper with blank answers. Backing out and returning to
		// the list removes the score of 2 from the row.
		Activity retake = open(list, "专业实务", P1, "此试题您已交卷", DialogInterface.BUTTON_POSITIVE);
		assertEquals("[]", AppHost.checked(retake, 0).toString());
		retake.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(retake.isFinishing());
		AppHost.returnResult(retake, list);
		AppHost.awaitProgress();
		assertFalse(AppHost.paper(list, "专业实务", P1, false).contains("2"));
	}

	@Test
	public void paperHandedInElsewhereRefusesTheSaveKeepsItsClockAndReviewsAnAnswerTakenBackAsUnanswered() {
		Activity exam = open(papers(), "专业实务", P1, null, 0);
		// Builds a second exam screen from the same intent and sets it up before the first one
		// hands in.
		ActivityController<ModelTestQuestionActivity> other = Robolectric.buildActivity(ModelTestQuestionActivity.class, exam.getIntent()).setup();
		AppHost.awaitProgress();
		AppHost.answer(exam, 0, "C");
		// B clicked twice leaves question 2 with no answer.
		AppHost.answer(exam, 2, "B", "B");
		handIn(exam);

		// The second screen's save is refused with an already-handed-in toast, and that screen
		// stays open.
		other.get().findViewById(R.id.btnSave).performClick();
		AppHost.awaitProgress();
		assertEquals("此试卷已交卷", AppHost.toast());
		assertFalse(other.get().isFinishing());
		// That screen's clock keeps running: SurplusTime falls below the value first read.
		final int left = share().getInt("SurplusTime", 0);
		AppHost.waitFor(() -> share().getInt("SurplusTime", 0) < left);
		// Once the second screen is destroyed, SurplusTime stays the same across two settles.
		other.pause().stop().destroy();
		AppHost.settle();
		int stopped = share().getInt("SurplusTime", 0);
		AppHost.settle();
		assertEquals(stopped, share().getInt("SurplusTime", 0));

		AppHost.paper(papers(), "专业实务", P1, true);
		AppHost.press(AppHost.dialogWith("此试题您已交卷"), DialogInterface.BUTTON_NEGATIVE);
		Activity review = AppHost.follow();
		AppHost.awaitProgress();
		review.findViewById(R.id.btnGetUnDone).performClick();
		Activity grid = AppHost.follow();
		// Question 1 was never answered and question 2 was taken back, so both cells are white
		// next to the green first answer.
		assertArrayEquals(new int[] {Color.GREEN, Color.WHITE, Color.WHITE}, AppHost.cells(grid));
		AppHost.returnResult(grid, review);
		// Toggling B on and off again in the review leaves the grid as it was.
		AppHost.answer(review, 2, "B", "B");
		review.findViewById(R.id.btnGetUnDone).performClick();
		assertArrayEquals(new int[] {Color.GREEN, Color.WHITE, Color.WHITE}, AppHost.cells(AppHost.follow()));
	}

	@Test
	public void unansweredPaperIsHandedInWhenItsOwnTimeRunsOutAndScoresNothing() {
		Activity exam = open(papers(), "专业实务", "模拟试卷（二）", null, 0);
		// Saving the second paper straight away stores it with no answers.
		exam.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(exam);
		// The last second another paper ran down to does not cut this one short.
		share().edit().putInt("SurplusTime", 1).commit();
		exam = open(papers(), "专业实务", "模拟试卷（二）", "您尚未完成此试卷", DialogInterface.BUTTON_NEGATIVE);
		// With SurplusTime at 1, the resumed paper is still open after settling, so that value
		// does not drive its countdown.
		AppHost.settle();
		assertFalse(exam.isFinishing());
		exam.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(exam);

		// The time kept for this paper (its km_id) and user.
		share().edit().putInt("1:p1b:k1" + "10001", 1).commit();
		// Resumed with one second left on its own key, the paper hands itself in, shows the
		// success toast and lists a score of 0.
		exam = open(papers(), "专业实务", "模拟试卷（二）", "您尚未完成此试卷", DialogInterface.BUTTON_NEGATIVE);
		AppHost.waitFinished(exam);
		assertEquals("交卷成功!", AppHost.toast());
		assertTrue(AppHost.paper(papers(), "专业实务", "模拟试卷（二）", false).contains("0"));
	}
}
