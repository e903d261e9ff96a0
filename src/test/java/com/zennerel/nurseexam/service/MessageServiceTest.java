/*
 * Robolectric tests of MessageService, which polls for messages. After login, the test starts the
 * service and waits until the application's unread count reaches 3, then compares the posted
 * notifications as sorted "title text" strings. Reading one message and letting 30 seconds of the
 * main looper pass drops the count to 2 without posting again, and the My tab's badge shows that
 * count. A service destroyed at once still reaches 3, but the count never drops after that.
 */
package com.zennerel.nurseexam.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.application.BaseApplication;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.message.SysMsgViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** J44 the message poller: a notification per new unread message, and the unread count on the My tab's badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Before
	public void setUp() {
		AppHost.server();
		// mapmsg is static and outlives each test; clearing it keeps one test's messages out of
		// the next.
		MessageService.mapmsg.clear();
	}

	/**
	 * Blocks until the application-wide unread count equals count.
	 */
	private static void awaitCount(final int count) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BaseApplication.getInstance().getCountmsg() == count;
			}
		});
	}

	/**
	 * Each entry is a notification's title and text joined by a space. Sorting makes the
	 * comparison ignore the order they were posted in.
	 */
	private static List<String> notified() {
		List<String> out = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		Collections.sort(out);
		return out;
	}

	@Test
	public void notifiesNewMessagesAndTheBadgeCountsTheUnread() {
		AppHost.login("zhangsan", "zs123456", true);
		AppHost.runMessageService();
		awaitCount(3);
		AppHost.settle();
		List<String> three = new ArrayList<String>(Arrays.asList("1未读信息 欢迎使用护士考试急救包", "1未读信息 全国模考报名开始", "1未读信息 您的学习计划即将到期"));
		Collections.sort(three);
		assertEquals(three, notified());

		// Opening message "2" marks it read.
		AppHost.launch(SysMsgViewActivity.class, new Intent(AppHost.context(), SysMsgViewActivity.class).putExtra("msg_id", "2"));
		AppHost.awaitProgress();
		// Advancing the main looper 30 seconds lets the service poll again, so the count drops
		// from 3 to 2 and no further notification is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		awaitCount(2);
		AppHost.settle();
		assertEquals(three, notified());

		HomeActivity home = AppHost.home();
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((BGABadgeTextView) home.findViewById(R.id.txt_msg)).getBadgeViewHelper().getBadgeText());
	}

	@Test
	public void aDestroyedServicePollsNoMore() {
		AppHost.login("zhangsan", "zs123456", true);
		// The service reaches 3 from its first poll even though it is destroyed at once.
		AppHost.runMessageService().destroy();
		awaitCount(3);
		AppHost.launch(SysMsgViewActivity.class, new Intent(AppHost.context(), SysMsgViewActivity.class).putExtra("msg_id", "2"));
		AppHost.awaitProgress();
		// After the read and 31 seconds, the count stays at 3, because no poll runs to lower it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AppHost.settle();
		assertEquals(3, BaseApplication.getInstance().getCountmsg());
	}
}
