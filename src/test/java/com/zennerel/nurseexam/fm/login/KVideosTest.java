/*
 * Opens the course-video list from the home screen without a login, then taps a video by its text.
 * The check is that PlayerActivity starts with one play URL in the "playUrl" string-list extra.
 * That URL is built from Tools.getVideoServerUrl(), a /vod path and the ",Method=Play_Start"
 * suffix.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.fm.main.video.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J25 course videos: the list, the video server's file list, then the player gets the stream. */
@RunWith(RobolectricTestRunner.class)
public class KVideosTest {

	@Before
	public void setUp() {
		// Called only to get the server running; there is no login here.
		AppHost.server();
	}

	@Test
	public void tappedVideoPlaysItsStreamFromTheVideoServer() {
		HomeActivity home = AppHost.home();
		home.findViewById(R.id.lay_kcsk).performClick();
		Activity videos = AppHost.follow();
		// The list loads after the screen starts, so progress is awaited before its texts are
		// read.
		AppHost.awaitProgress();
		assertTrue(AppHost.texts(videos).contains("开班第一课：考试大纲解读"));
		AppHost.clickText(videos.getWindow().getDecorView(), "基础护理学精讲");
		Activity player = AppHost.follow();
		assertTrue(player instanceof PlayerActivity);
		assertEquals(Arrays.asList(Tools.getVideoServerUrl() + "/vod/2002.mp4,Method=Play_Start"),
				player.getIntent().getStringArrayListExtra("playUrl"));
	}
}
