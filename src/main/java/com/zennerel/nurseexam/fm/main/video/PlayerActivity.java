/*
 * Plays a list of stream addresses one after another in a VideoView, built in code on a black
 * background with a MediaController for the play controls. index points at the current address,
 * and play loads and starts that entry. Each completion advances index and either plays the next
 * entry or closes the screen after the last one. Playback starts only when the list has at least
 * one entry.
 */
package com.zennerel.nurseexam.fm.main.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * 视频播放界面：依次播放"playUrl"中的流地址，"name"为标题
 */
public class PlayerActivity extends Activity {
	private VideoView videoView;
	private ArrayList<String> playUrls;
	/**
	 * Position in playUrls of the entry now playing; it starts at the first entry.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			setTitle(name);
		}
		playUrls = getIntent().getStringArrayListExtra("playUrl");

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		// 一段播完接着播下一段，全部播完关闭界面
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With two addresses, the first completion moves index to 1 and plays the second.
				// The next completion moves it to 2, which equals the size, so the screen
				// finishes.
				index++;
				if (index < playUrls.size()) {
					play();
				} else {
					finish();
				}
			}
		});
		if (playUrls != null && playUrls.size() > 0) {
			play();
		}
	}

	private void play() {
		videoView.setVideoURI(Uri.parse(playUrls.get(index)));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the screen closes, including when it closes in the middle of a
		// stream.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
