// Stand-in for the share SDK's ShareParamImage (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a picture share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamImage extends BaseShareParam {
	private ShareImage image;

	public ShareParamImage(String title, String content, String targetUrl) {
		super(title, content, targetUrl);
	}

	public void setImage(ShareImage image) {
		this.image = image;
	}
}
