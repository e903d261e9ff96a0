// Stand-in for the share SDK's ShareParamWebPage (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a web page (with a thumbnail) share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamWebPage extends BaseShareParam {
	private ShareImage thumb;

	public ShareParamWebPage(String title, String content, String targetUrl) {
		super(title, content, targetUrl);
	}

	public void setThumb(ShareImage thumb) {
		this.thumb = thumb;
	}
}
