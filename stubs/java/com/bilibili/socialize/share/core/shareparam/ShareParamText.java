// Stand-in for the share SDK's ShareParamText (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a plain text share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamText extends BaseShareParam {
	public ShareParamText(String title, String content, String targetUrl) {
		super(title, content, targetUrl);
	}
}
