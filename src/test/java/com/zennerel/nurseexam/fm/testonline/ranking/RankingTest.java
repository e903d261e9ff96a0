/*
 * A Robolectric test that hands in paper P1 and opens the ranking screen. The test expects a
 * single row with the paper's name and type, the class rank, the school rank and the score, all
 * taken from the server's data.
 */
package com.zennerel.nurseexam.fm.testonline.ranking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J38: a handed-in paper's score ranked among the class's and the school's scores of it. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Before
	public void setUp() {
		AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	@Test
	public void handedInScoreIsRankedInClassAndSchool() {
		ModelTestTest.handInP1();
		Activity ranking = AppHost.launch(RankingActivity.class, new Intent());
		AppHost.awaitProgress();
		// The row pairs each label with its value: class rank 2, school rank 3 and a score of 2分.
		assertEquals(Arrays.asList(Arrays.asList("试卷名称：模拟试卷（一）", "模拟试卷", "班级排名：", "2", "全校排名：", "3", "2分")),
				AppHost.rows((ListView) ranking.findViewById(R.id.listview)));
	}
}
