/*
 * Drives MessageActivity, the message centre. Tests mark one message read by opening it, select
 * rows by long press and tap, delete them, mark all read, and select all loaded rows. Further
 * tests page through a second user's eleven messages, check a refresh after the session cookies
 * are cleared, and check that a recreated centre holds one list fragment. Rows are read back as
 * titles, with a "*" for rows drawn in the read colour, so each state can be compared as a list of
 * strings.
 */
package com.zennerel.nurseexam.fm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.CustomerFooter;
import com.zennerel.nurseexam.fm.login.LoginActivity;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.message.fmt.SysMessageListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** J42 the message centre's list and its actions, J43 a message's detail; read and deleted messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
	/**
	 * Every title row must be one of these two colours, and rows() asserts that for each row it
	 * reads.
	 */
	private static final int UNREAD = Color.parseColor("#333333");
	private static final int READ = Color.parseColor("#999999");

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** The message centre as the My tab's row opens it. */
	private static Activity centre() {
		AppHost.login("zhangsan", "zs123456", true);
		HomeActivity home = AppHost.home();
		((android.widget.TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.lay_msgcen).performClick();
		return loaded(AppHost.follow());
	}

	private static Activity loaded(Activity centre) {
		AppHost.awaitProgress();
		AppHost.settle();
		return centre;
	}

	/** The message centre of lisi, whose eleven messages take two pages. */
	private static Activity lisisCentre() {
		// Logs lisi in through the real login screen. It waits until login starts its next
		// activity before opening the centre, so the session is in place.
		final Activity login = AppHost.launch(LoginActivity.class, new Intent(AppHost.context(), LoginActivity.class));
		((EditText) login.findViewById(R.id.un)).setText("lisi");
		((EditText) login.findViewById(R.id.pw)).setText("ls123456");
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.nextStarted() != null;
			}
		});
		return loaded(AppHost.launch(MessageActivity.class, new Intent(AppHost.context(), MessageActivity.class)));
	}

	private static ListView list(Activity centre) {
		return (ListView) centre.findViewById(R.id.listview);
	}

	/** Each message row's title, with "*" after it when it is drawn as read. */
	private static List<String> rows(Activity centre) {
		List<String> out = new ArrayList<String>();
		ListView list = list(centre);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txttitle);
			if (title != null) {
				// Titles drawn in READ gain a "*"; rows without a title view, such as a footer,
				// are skipped.
				out.add(title.getText() + (title.getCurrentTextColor() == READ ? "*" : ""));
				assertTrue(title.getCurrentTextColor() == READ || title.getCurrentTextColor() == UNREAD);
			}
		}
		return out;
	}

	private static View row(Activity centre, int index) {
		return list(centre).getChildAt(index);
	}

	private static void tap(View row) {
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a floating action, then waits for the request and redraw it causes.
	 */
	private static Activity fab(Activity centre, int id) {
		centre.findViewById(id).performClick();
		return loaded(centre);
	}

	@Test
	public void listReadSelectDeleteAndMarkAllRead() {
		Activity centre = centre();
		assertEquals(Arrays.asList("欢迎使用护士考试急救包", "全国模考报名开始", "您的学习计划即将到期"), rows(centre));

		// Opening row 1 loads its detail; after the centre resumes and reloads, that row is drawn
		// as read.
		row(centre, 1).performClick();
		Activity detail = AppHost.follow();
		AppHost.awaitProgress();
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("师生交流", "全国模考报名开始", "2024-03-05 10:30:00")));
		AppHost.resume(loaded(centre));
		AppHost.settle();
		assertEquals(Arrays.asList("欢迎使用护士考试急救包", "全国模考报名开始*", "您的学习计划即将到期"), rows(centre));

		// A long press expands the action menu and selects row 0. Tapping row 2 twice selects and
		// then deselects it, so delete removes only row 0 and then collapses the menu.
		row(centre, 0).performLongClick();
		FloatingActionsMenu menu = (FloatingActionsMenu) centre.findViewById(R.id.multiple_actions_left);
		assertTrue(menu.isExpanded());
		tap(row(centre, 2));
		tap(row(centre, 2));
		fab(centre, R.id.fab_delete);
		assertEquals(Arrays.asList("全国模考报名开始*", "您的学习计划即将到期"), rows(centre));
		assertTrue(!menu.isExpanded());

		menu.expand();
		// fab_break marks every remaining row read.
		fab(centre, R.id.fab_break);
		assertEquals(Arrays.asList("全国模考报名开始*", "您的学习计划即将到期*"), rows(centre));

		// A new centre instance shows the same state, so the deletions and read marks are kept by
		// the server, not just the screen.
		AppHost.login("zhangsan", "zs123456", true);
		centre = loaded(AppHost.launch(MessageActivity.class, new Intent(AppHost.context(), MessageActivity.class)));
		assertEquals(Arrays.asList("全国模考报名开始*", "您的学习计划即将到期*"), rows(centre));
		// Asking for the detail of msg_id 1 now reports that the message does not exist or was
		// deleted.
		AppHost.launch(SysMsgViewActivity.class, new Intent(AppHost.context(), SysMsgViewActivity.class).putExtra("msg_id", "1"));
		AppHost.awaitProgress();
		assertEquals("消息不存在或已删除", AppHost.toast());

		menu = (FloatingActionsMenu) centre.findViewById(R.id.multiple_actions_left);
		menu.expand();
		// fab_saveas selects every row, so the delete after it leaves the list empty.
		fab(centre, R.id.fab_saveas);
		fab(centre, R.id.fab_delete);
		assertEquals(new ArrayList<String>(), rows(centre));
	}

	@Test
	public void loadMoreAddsTheNextPageAndSelectAllTakesEveryLoadedRow() {
		Activity centre = lisisCentre();
		// The adapter count includes one footer row, so the first page holds 10 messages.
		assertEquals(10, list(centre).getAdapter().getCount() - 1);
		// Scrolls to the last loaded row and waits a second for the refresh header to go. Only
		// then does a tap on the footer load the next page, raising the count to 11.
		list(centre).setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh header goes, as a person waits for
		AppHost.find(centre.getWindow().getDecorView(), CustomerFooter.class).performClick();
		loaded(centre);
		assertEquals(11, list(centre).getAdapter().getCount() - 1);
		// The 11th message is read through the adapter, because that row may not be on screen.
		assertEquals("助产专业第10周学习提醒", ((TextView) list(centre).getAdapter().getView(10, null, list(centre)).findViewById(R.id.txttitle)).getText());

		// A fresh centre loads only the first page. Select all and delete therefore leave the one
		// message from page two.
		centre = loaded(AppHost.launch(MessageActivity.class, new Intent(AppHost.context(), MessageActivity.class)));
		((FloatingActionsMenu) centre.findViewById(R.id.multiple_actions_left)).expand();
		fab(centre, R.id.fab_saveas);
		fab(centre, R.id.fab_delete);
		assertEquals(Arrays.asList("助产专业第10周学习提醒"), rows(centre));
	}

	@Test
	public void aRefreshEmptiesTheRowsCleanlyAndAFailedOneStopsSpinning() {
		Activity centre = lisisCentre();
		ListView list = list(centre);
		// A resume plus a scroll to the bottom still leaves exactly the first page of 10.
		AppHost.resume(centre);
		list.scrollListBy(list.getHeight());
		loaded(centre);
		assertEquals(10, list.getAdapter().getCount() - 1);

		// Clearing Ion's cookies ends the session, so the resume's refresh gets the login toast.
		// After a second, the refresh view must no longer be spinning.
		Ion.getDefault(AppHost.context()).getCookieMiddleware().clear();
		AppHost.resume(centre);
		loaded(centre);
		assertEquals("请先登录", AppHost.toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((XRefreshView) centre.findViewById(R.id.xrv_edit)).isRefreshing());
	}

	@Test
	public void aRecreatedCentreHoldsOneList() {
		AppHost.login("zhangsan", "zs123456", true);
		// Builds, sets up and recreates the activity, then counts SysMessageListFragment
		// instances; recreation must not add a second one.
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup().recreate();
		int lists = 0;
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments())
			lists += f instanceof SysMessageListFragment ? 1 : 0;
		assertEquals(1, lists);
	}
}
