// Stand-in for the share SDK's ShareAudio (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: an audio with its thumbnail, URL and title.
package com.bilibili.socialize.share.core.shareparam;

public class ShareAudio {
	private final ShareImage thumb;
	private final String url;
	private final String title;

	public ShareAudio(ShareImage thumb, String url, String title) {
		this.thumb = thumb;
		this.url = url;
		this.title = title;
	}
}
