// Stand-in for the share SDK's ShareParamAudio (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a audio share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamAudio extends BaseShareParam {
	private ShareAudio audio;

	public ShareParamAudio(String title, String content, String targetUrl) {
		super(title, content, targetUrl);
	}

	public void setAudio(ShareAudio audio) {
		this.audio = audio;
	}
}
