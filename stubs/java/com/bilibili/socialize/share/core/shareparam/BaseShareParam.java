// Stand-in for the share SDK's BaseShareParam (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: what is shared; the stand-in hands title,
// content and target URL to Android's chooser (Intent.ACTION_SEND).
package com.bilibili.socialize.share.core.shareparam;

public abstract class BaseShareParam {
	private final String title;
	private String content;
	private final String targetUrl;

	public BaseShareParam(String title, String content, String targetUrl) {
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
