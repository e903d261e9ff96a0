/*
 * Robolectric tests of the mistakes list and the screen where a mistake is redone. In the first
 * test, ModelTestTest.handInP1 leaves one mistake on a handed-in paper. The test then opens the
 * list and redoes that mistake through redo, first with a wrong letter and then a right one,
 * reading the count column each time. The second test opens the redo screen for a paper that has
 * no mistakes and checks that its three buttons neither start anything nor close it.
 */
package com.zennerel.nurseexam.fm.testonline.mymistakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.mistakes.BYGCActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J36 my mistakes from a handed-in paper, J37 redoing them: a wrong redo keeps the mistake, a right one clears it. */
@RunWith(RobolectricTestRunner.class)
public class MistakesTest {

	/**
	 * Runs before each test, so every test starts with the server from AppHost.server() and the
	 * same user logged in.
	 */
	@Before
	public void setUp() {
		AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	/**
	 * Precondition: the list's first row opens the redo screen. The helper answers question 0 with
	 * the given letter, saves, and waits for the screen to finish.
	 */
	private static void redo(Activity mistakes, ListView list, String letter) {
		list.performItemClick(null, 0, 0);
		Activity redo = AppHost.follow();
		AppHost.awaitProgress();
		AppHost.answer(redo, 0, letter);
		redo.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(redo);
		assertEquals("保存成功!", AppHost.toast());
		// Hands the redo screen's result back to the list. Waiting after it lets the list reload
		// before callers read its rows.
		AppHost.returnResult(redo, mistakes);
		AppHost.awaitProgress();
	}

	@Test
	public void wrongAnswerShowsInMyMistakesUntilRedoneRight() {
		ModelTestTest.handInP1();
		Activity mistakes = AppHost.launch(MyMistakesActivity.class, new Intent().putExtra("ExamName", "我的错题"));
		AppHost.awaitProgress();
		ListView list = (ListView) mistakes.findViewById(R.id.myMistakeList);
		// One row with four cells: paper, subject, a label and the mistake count.
		assertEquals(Arrays.asList(Arrays.asList("模拟试卷（一）", "专业实务", "错题数：", "1")), AppHost.rows(list));

		// "A" is still wrong, so the count stays at 1. "C" clears the mistake and the count falls
		// to 0.
		redo(mistakes, list, "A");
		assertEquals("1", AppHost.rows(list).get(0).get(3));
		redo(mistakes, list, "C");
		assertEquals("0", AppHost.rows(list).get(0).get(3));
		// With no mistakes left, tapping the row starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void theButtonsDoNothingWhenTheMistakesFailToLoad() {
		// The paper "p1" has not been handed in here, so there are no mistakes to load.
		Activity redo = AppHost.launch(BYGCActivity.class, new Intent().putExtra("exam_type", "1").putExtra("mode_id", "p1").putExtra("class", "MyMistakesCF"));
		AppHost.awaitProgress();
		assertEquals("没有错题", AppHost.toast());
		for (int id : new int[] {R.id.btnGetAnlysis, R.id.btnSave, R.id.btnGetUnDone})
			redo.findViewById(id).performClick();
		assertNull(AppHost.nextStarted());
		assertFalse(redo.isFinishing());
	}
}
