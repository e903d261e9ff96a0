/*
 * Covers the invite flow reached from the home screen's third tab. Step 1 lists majors from the
 * server and requires a choice. Step 2 shares an invite text through a chooser, and a confirmed
 * share finishes both steps, after which the invite row opens the invitation page. The helpers
 * keep no state of their own and work only on the activities passed to them and on the server
 * created for each test. The last test also shares from the invitation page itself, which unlocks
 * one paper group; that paper is taken, handed in and then reviewed with its answers kept.
 */
package com.zennerel.nurseexam.fm.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TabWidget;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestTest;
import com.zennerel.nurseexam.fm.testonline.view.QuestionReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StandInServer;

/** J45 invite friends in two steps, J46 the invitation page's own share and its share-to-unlock papers, taken and reviewed with no ModelFragment. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
	/**
	 * Kept so that tests can read the server's url and edit its store between screens.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	/** The My tab's invite row, which opens the screen getMajor.do names. */
	private static Activity invite(HomeActivity home) {
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		// The tab click does its work through the main looper, and idling runs that work so that
		// the invite row is on screen before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.lay_invitation).performClick();
		Activity next = AppHost.follow();
		AppHost.awaitProgress();
		return next;
	}

	/** Presses step 2's button and returns the share chooser it opens with the text shared, or null. */
	private static Intent share(Activity step2) {
		step2.findViewById(R.id.btnsbmint).performClick();
		// The chooser is started only after the share request is answered, so the helper waits for
		// the progress dialog to close and then for late messages before it reads the next started
		// intent.
		AppHost.awaitProgress();
		AppHost.settle();
		return AppHost.nextStarted();
	}

	private static void shared(Activity step2, Intent chooser, int result) {
		// Returns from the chooser with the given result code, as the system does when the user
		// finishes or backs out of sharing.
		shadowOf(step2).receiveResult(chooser, result, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Intent chooser) {
		// The chooser wraps the actual share intent in EXTRA_INTENT, and the text is read from
		// that inner intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Step 1 picks the major, step 2 shares it; returns the invitation page that 邀请好友 then opens. */
	private Activity chooseAndShare(HomeActivity home, Activity step1, String major) {
		AppHost.clickText(step1.getWindow().getDecorView(), major);
		AppHost.clickText(step1.getWindow().getDecorView(), "下一步");
		Activity step2 = AppHost.follow();
		Intent chooser = share(step2);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text names the chosen major and ends with an invite link on this server's url
		// whose major_id parameter follows.
		assertTrue(text(chooser).startsWith("我正在备考" + major + "专业，快来和我一起刷题吧！ " + server.url() + "/app/invite?from=10001&major_id="));
		shared(step2, chooser, Activity.RESULT_OK);
		assertEquals("分享成功", AppHost.toast());
		assertTrue(step2.isFinishing());
		// Passing step 2's result back is what makes step 1 finish.
		AppHost.returnResult(step2, step1);
		assertTrue(step1.isFinishing());
		return invite(home);
	}

	@Test
	public void chooseAMajorAndShareIt() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		Activity step1 = invite(home);
		// These are the seed majors served for step 1.
		assertTrue(AppHost.texts(step1).containsAll(Arrays.asList("护理", "助产", "涉外护理")));
		AppHost.clickText(step1.getWindow().getDecorView(), "下一步");
		// Pressing next with no major chosen only shows a toast.
		assertEquals("请选择专业", AppHost.toast());
		Activity friends = chooseAndShare(home, step1, "助产");
		assertEquals(InvitationFriendsActivity.class, friends.getClass());
		assertEquals("助产", friends.getIntent().getStringExtra("majorm_name"));
		// Opened after a step 1 share, the page carries major_type "1"; after the page's own share
		// it carries "2".
		assertEquals("1", friends.getIntent().getStringExtra("major_type"));
	}

	@Test
	public void theChosenMajorStaysChosenWhenTheListChangesOnReturn() {
		AppHost.login("zhangsan", "zs123456", true);
		Activity step1 = invite(AppHost.home());
		AppHost.clickText(step1.getWindow().getDecorView(), "涉外护理");
		// Removing the first major shifts the positions of the list that reloads on resume, so the
		// choice must follow the major itself rather than its row.
		server.store().list("majors").remove(0);
		AppHost.resume(step1);
		AppHost.awaitProgress();
		AppHost.clickText(step1.getWindow().getDecorView(), "下一步");
		assertEquals("涉外护理", AppHost.nextStarted().getStringExtra("majorm_name"));
	}

	@Test
	public void thePageShareUnlocksPapersThatAreTakenAndReviewed() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		Activity friends = chooseAndShare(home, invite(home), "助产");
		friends.findViewById(R.id.btu_oppage).performClick();
		Activity step2 = AppHost.follow();
		// The page's own share opens step 2 with no major_id.
		assertNull(step2.getIntent().getStringExtra("major_id"));
		Intent chooser = share(step2);
		assertTrue(text(chooser).startsWith("我正在备考助产专业"));
		// A cancelled share leaves step 2 open, and a second share confirmed with RESULT_OK then
		// finishes it.
		shared(step2, chooser, Activity.RESULT_CANCELED);
		assertFalse(step2.isFinishing());
		shared(step2, share(step2), Activity.RESULT_OK);
		assertTrue(step2.isFinishing());
		// Finishing the old page makes the next invite() open a new one that reflects the page
		// share.
		friends.finish();

		Activity invite = invite(home);
		assertEquals("2", invite.getIntent().getStringExtra("major_type"));
		ExpandableListView papers = (ExpandableListView) invite.findViewById(R.id.expandableListView);
		// The page share unlocks exactly one group of papers.
		assertEquals(1, papers.getExpandableListAdapter().getGroupCount());
		papers.performItemClick(null, 1, 1);
		Activity exam = AppHost.follow();
		AppHost.awaitProgress();
		// Option letters A and C are chosen on question page 1, and the paper is handed in, so the
		// review can be checked against those two letters.
		AppHost.answer(exam, 1, "A", "C");
		ModelTestTest.handIn(exam);

		// Resuming reloads the page, so a second click on the paper finds it handed in and shows
		// the dialog instead of reopening the exam.
		AppHost.resume(invite);
		AppHost.awaitProgress();
		papers.performItemClick(null, 1, 1);
		AppHost.press(AppHost.dialogWith("此试题您已交卷"), DialogInterface.BUTTON_NEGATIVE);
		Activity review = AppHost.follow();
		assertTrue(review instanceof QuestionReviewActivity);
		AppHost.awaitProgress();
		// The review shows the same two letters checked on page 1 that were chosen before the
		// hand-in.
		assertEquals("[A, C]", AppHost.checked(review, 1).toString());
	}
}
