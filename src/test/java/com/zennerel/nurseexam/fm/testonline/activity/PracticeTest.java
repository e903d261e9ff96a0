/*
 * Walks the practice question screen through three entry points: the chapter list, a section id
 * with no questions or some questions, and a scanned code. Answers are given with AppHost.answer,
 * and the not-done grid is checked through its cell colours. Saved answers are checked by
 * relaunching QuestionActivity with the same intent and reading the ticked options.
 */
package com.zennerel.nurseexam.fm.testonline.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.main.video.ExamPointVideoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26 chapter list, J27 practice paper by section (with its analysis) and by QR code, J28 not-done grid. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	/**
	 * Each test needs the server and a remembered login before any screen loads its questions.
	 */
	@Before
	public void setUp() {
		AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	/**
	 * Reads the pager's position label, shown as current/total, for example 1/3.
	 */
	static String page(Activity a) {
		return ((TextView) a.findViewById(R.id.txtPageNumber)).getText().toString();
	}

	@Test
	public void sectionPaperIsAnsweredCheckedOnTheGridSavedAndComesBack() {
		// The chapter list for synchronised practice loads two chapters from the server.
		Activity chapters = AppHost.launch(ChapterTestActivity.class, new Intent().putExtra("ExamName", "同步练习"));
		AppHost.awaitProgress();
		ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// With chapter 0 expanded, flat position 0 is its header and position 1 is its first
		// section, which opens the question screen.
		list.expandGroup(0);
		list.performItemClick(null, 1, 0);
		Activity qa = AppHost.follow();
		AppHost.awaitProgress();
		assertEquals("1/3", page(qa));
		// When opened from a chapter, the screen hides the exam point video button, which the
		// scanned-code test does use.
		assertEquals(View.GONE, qa.findViewById(R.id.btnVideo).getVisibility());

		// Answering questions 0 and 2 and skipping question 1 leaves only cell 1 white on the
		// grid.
		AppHost.answer(qa, 0, "C");
		AppHost.answer(qa, 2, "B", "D");
		qa.findViewById(R.id.btnGetUnDone).performClick();
		Activity grid = AppHost.follow();
		int white = android.graphics.Color.WHITE;
		int[] colors = AppHost.cells(grid);
		assertTrue(colors[0] != white && colors[1] == white && colors[2] != white);
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		AppHost.returnResult(grid, qa);
		assertEquals(1, ((ViewPager) qa.findViewById(R.id.contentView)).getCurrentItem());
		// The page fragment is found by the tag FragmentPagerAdapter gives it,
		// android:switcher:<pager id>:<position>. Its analysis stays hidden until btnGetAnlysis is
		// pressed.
		View analysis = ((QuestionActivity) qa).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentView + ":1").getView().findViewById(R.id.webviewAnalysis);
		assertEquals(View.GONE, analysis.getVisibility());
		qa.findViewById(R.id.btnGetAnlysis).performClick();
		assertEquals(View.VISIBLE, analysis.getVisibility());

		// Saving finishes the question screen and the chapter list behind it, then shows a saved
		// toast.
		qa.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(qa);
		assertEquals("保存成功!", AppHost.toast());
		assertTrue(chapters.isFinishing());

		// Relaunching with the same intent loads the saved answers back onto questions 2 and 0.
		Activity again = AppHost.launch(QuestionActivity.class, qa.getIntent());
		AppHost.awaitProgress();
		assertEquals("[B, D]", AppHost.checked(again, 2).toString());
		assertEquals("[C]", AppHost.checked(again, 0).toString());
	}

	@Test
	public void buttonsWaitForTheQuestionsAndAnAnswerTakenBackIsUnansweredOnTheGrid() {
		// Section s19 has no questions, so a toast says so and both buttons start nothing.
		Activity none = AppHost.launch(QuestionActivity.class, new Intent().putExtra("unitID", "u1").putExtra("SectionID", "s19").putExtra("class", "MainActivity"));
		AppHost.awaitProgress();
		assertEquals("没有该节的试题", AppHost.toast());
		none.findViewById(R.id.btnGetUnDone).performClick();
		none.findViewById(R.id.btnGetAnlysis).performClick();
		assertNull(AppHost.nextStarted());

		Activity qa = AppHost.launch(QuestionActivity.class, new Intent().putExtra("unitID", "u1").putExtra("SectionID", "s11").putExtra("class", "MainActivity"));
		AppHost.awaitProgress();
		AppHost.answer(qa, 0, "C");
		// Clicking B twice ticks it and then unticks it, so question 2 counts as unanswered and
		// only cell 0 takes the new_green colour.
		AppHost.answer(qa, 2, "B", "B");
		qa.findViewById(R.id.btnGetUnDone).performClick();
		assertArrayEquals(new int[] {qa.getResources().getColor(R.color.new_green), Color.WHITE, Color.WHITE}, AppHost.cells(AppHost.follow()));
	}

	@Test
	public void scannedCodeOpensItsSectionWithExamPointVideosAndUnknownCodesAreRefused() {
		Intent scan = new Intent().putExtra("qrcode", "http://qr.example/p?id=2017001").putExtra("class", "MainActivity");
		// The qrcode extra alone selects the section, which opens at 1/3 as the chapter path does.
		Activity qa = AppHost.launch(QuestionActivity.class, scan);
		AppHost.awaitProgress();
		assertEquals("1/3", page(qa));
		// The video button lists the section's single exam point video. Picking it starts a view
		// intent whose link carries file v11, a check code, a videodisplay_minite of 30 and user
		// 10001.
		qa.findViewById(R.id.btnVideo).performClick();
		Activity videos = AppHost.follow();
		assertTrue(videos instanceof ExamPointVideoList);
		ListView list = (ListView) videos.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		AppHost.awaitProgress();
		Intent play = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString(), play.getDataString().matches(".*/vod/play\\?FileID=v11&CheckCode=\\w+&videodisplay_minite=30&userid=10001"));

		// An answer saved under a scanned code comes back when the same code is opened again.
		AppHost.answer(qa, 1, "C");
		qa.findViewById(R.id.btnSave).performClick();
		AppHost.waitFinished(qa);
		Activity again = AppHost.launch(QuestionActivity.class, scan);
		AppHost.awaitProgress();
		assertEquals("[C]", AppHost.checked(again, 1).toString());

		// An unknown code shows a no-matching-questions dialog, and its positive button closes the
		// screen.
		Activity unknown = AppHost.launch(QuestionActivity.class, new Intent().putExtra("qrcode", "ZX9999999").putExtra("class", "MainActivity"));
		AppHost.press(AppHost.dialogWith("未找到符合条件的试题！"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(unknown.isFinishing());
	}
}
