/*
 * Robolectric tests of the weak-points screen and the practice screen it opens. After P1 is handed
 * in, its wrong answer shows as one weak point with a wrong rate and a study hint. Tapping that
 * point opens two questions, and the undone grid colours only the answered one. A point with no
 * questions leaves the buttons inert.
 */
package com.zennerel.nurseexam.fm.testonline.weakness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J34 weak points from wrong answers, J35 practising a weak point. */
@RunWith(RobolectricTestRunner.class)
public class WeaknessTest {

	@Before
	public void setUp() {
		AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	@Test
	public void wrongAnswersMakeWeakPointsThatArePractised() {
		ModelTestTest.handInP1();
		Activity weak = AppHost.launch(WeaknessActivity.class, new Intent().putExtra("ExamName", "薄弱知识"));
		AppHost.awaitProgress();
		// The subject heading over the weak points.
		assertTrue(AppHost.texts(weak).contains("基础护理"));
		ListView points = (ListView) weak.findViewById(R.id.listview);
		List<List<String>> rows = AppHost.rows(points);
		// One row: the weak point, a label, the wrong rate as a percent and the hint.
		assertEquals(Arrays.asList(Arrays.asList("薄弱点：心肺复苏", "答错率：", "50%", "复习胸外按压的频率与深度。")), rows);

		points.performItemClick(null, 0, 0);
		Activity practise = AppHost.follow();
		AppHost.awaitProgress();
		assertEquals("1/2", ((TextView) practise.findViewById(R.id.txtPageNumber)).getText().toString());
		// Answers only the second question (index 1), leaving the first blank.
		AppHost.answer(practise, 1, "C");
		practise.findViewById(R.id.btnGetUnDone).performClick();
		// The undone grid the button opens has one cell per question: white for the blank first
		// and the app's new_green for the answered second.
		assertArrayEquals(new int[] {Color.WHITE, practise.getResources().getColor(R.color.new_green)}, AppHost.cells(AppHost.follow()));
	}

	@Test
	public void buttonsWaitForTheQuestions() {
		// Point "w9" has no questions. The test checks the toast, and then that neither button
		// starts anything.
		Activity none = AppHost.launch(WeaknessQuestionActivity.class, new Intent().putExtra("point_id", "w9"));
		AppHost.awaitProgress();
		assertEquals("没有该知识点的试题", AppHost.toast());
		none.findViewById(R.id.btnGetUnDone).performClick();
		none.findViewById(R.id.btnGetAnlysis).performClick();
		assertNull(AppHost.nextStarted());
	}
}
