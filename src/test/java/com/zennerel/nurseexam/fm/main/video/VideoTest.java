/*
 * Opens VideoActivity with a lesson type and name, then walks its expandable tree of chapters,
 * sections, topics and videos. It checks expanding, collapsing, and the play address handed to the
 * player, whose VideoView is started. The other tests cover the purchase requirement, top-level
 * entries with no parent that keep all their videos, and the case where the screen is destroyed
 * while the play address is still pending.
 */
package com.zennerel.nurseexam.fm.main.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

/** J39 the video-training tree and J40 the player; the tree's rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Used only to build the expected play URL.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
	}

	/** VideoActivity as the study tab's lesson tile starts it. */
	private Activity lesson(String videoType, String name) {
		// VideoType and VideoName are the extras the screen reads. awaitProgress waits for the
		// tree's load, and settle lets the list finish drawing.
		Activity videos = AppHost.launch(VideoActivity.class, new Intent(AppHost.context(), VideoActivity.class)
				.putExtra("VideoType", videoType).putExtra("VideoName", name));
		AppHost.awaitProgress();
		AppHost.settle();
		return videos;
	}

	/**
	 * Counts the adapter's rows, which includes every expanded child, not only the rows on screen.
	 */
	private static int rows(Activity videos) {
		return ((ListView) videos.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/**
	 * Settling after the click lets the expand or collapse finish before the caller counts rows.
	 */
	private static void tap(Activity videos, String row) {
		AppHost.clickText(videos.getWindow().getDecorView(), row);
		AppHost.settle();
	}

	@Test
	public void treeExpandsCollapsesAndPlaysAVideo() {
		// Buying g2 is what gives the video entitlement; without it, the third test shows a
		// refusal toast and an empty list.
		AppHost.buy("10001", "g2");
		AppHost.login("zhangsan", "zs123456", true);
		Activity videos = lesson("00000005", "基础精讲");
		assertTrue(AppHost.texts(videos).containsAll(Arrays.asList("基础精讲", "第一章 基础护理", "心肺复苏专题")));
		// Only the two top-level rows show at first.
		assertEquals(2, rows(videos));

		// Expanding chapter, then section, then topic shows the videos with their teacher and a
		// 00:00:00/00:12:34 progress text.
		tap(videos, "第一章 基础护理");
		tap(videos, "第一节 生命体征");
		tap(videos, "体温的测量");
		List<String> shown = AppHost.texts(videos);
		assertTrue(shown.containsAll(Arrays.asList("脉搏的测量", "李老师", "体温测量方法", "00:00:00/00:12:34")));
		// Collapsing the chapter hides every row below it, not just its direct children, so the
		// count goes back to 2.
		tap(videos, "第一章 基础护理");
		assertEquals(2, rows(videos));
		assertFalse(AppHost.texts(videos).contains("体温测量方法"));

		tap(videos, "心肺复苏专题");
		AppHost.clickText(videos.getWindow().getDecorView(), "心肺复苏操作");
		Activity player = AppHost.follow();
		// The player receives a one-element list holding the server URL, the video path and a
		// ",Method=Play_Start" suffix. The VideoView is given that same string and is left
		// started.
		assertEquals(Arrays.asList(server.url() + "/vod/1003.mp4,Method=Play_Start"), player.getIntent().getStringArrayListExtra("playUrl"));
		ShadowVideoView video = shadowOf((VideoView) AppHost.find(player.getWindow().getDecorView(), VideoView.class));
		assertEquals(server.url() + "/vod/1003.mp4,Method=Play_Start", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void unitsAndExamPointsWithoutAParentKeepAllTheirVideos() {
		AppHost.buy("10001", "g2");
		AppHost.login("zhangsan", "zs123456", true);
		Activity videos = lesson("00000005", "基础精讲");
		tap(videos, "心肺复苏专题");
		// The parentless topic opens straight onto its videos: 2 top-level rows plus 2 videos
		// gives 4.
		assertEquals(4, rows(videos));
		assertTrue(AppHost.texts(videos).containsAll(Arrays.asList("心肺复苏操作", "胸外按压要点")));

		// Type 00000003 has a single parentless exam point, which expands to show both of its
		// videos.
		videos = lesson("00000003", "考点串讲");
		assertEquals(1, rows(videos));
		tap(videos, "压疮的预防");
		assertTrue(AppHost.texts(videos).containsAll(Arrays.asList("压疮预防与护理", "压疮的分期")));
	}

	@Test
	public void videosNeedAPaidVideoOrder() {
		AppHost.login("zhangsan", "zs123456", true);
		Activity videos = lesson("00000005", "基础精讲");
		assertEquals("您没有定制视频培训", AppHost.toast());
		assertEquals(0, rows(videos));
	}

	@Test
	public void leavingBeforeThePlayAddressArrivesStartsNoPlayer() {
		AppHost.buy("10001", "g2");
		AppHost.login("zhangsan", "zs123456", true);
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, new Intent(AppHost.context(), VideoActivity.class)
				.putExtra("VideoType", "00000005").putExtra("VideoName", "基础精讲")).setup();
		AppHost.awaitProgress();
		AppHost.settle();
		tap(controller.get(), "心肺复苏专题");
		ListView list = (ListView) controller.get().findViewById(R.id.listview);
		// The click and the destroy both happen inside this block, so the activity is torn down
		// before the server's answer can get through.
		synchronized (server.store()) { // the video server answers once the screen is gone
			for (int i = 0; i < list.getChildCount(); i++)
				if (AppHost.texts(list.getChildAt(i)).contains("心肺复苏操作"))
					list.getChildAt(i).performClick();
			controller.pause().stop().destroy();
		}
		// Settling lets the late answer be handled, and the screen being gone must keep it from
		// starting a player.
		AppHost.settle();
		assertNull(AppHost.nextStarted());
	}
}
