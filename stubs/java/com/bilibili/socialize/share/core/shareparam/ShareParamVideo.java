// Stand-in for the share SDK's ShareParamVideo (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a video share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamVideo extends BaseShareParam {
	private ShareVideo video;

	public ShareParamVideo(String title, String content, String targetUrl) {
		super(title, content, targetUrl);
	}

	public void setVideo(ShareVideo video) {
		this.video = video;
	}
}
