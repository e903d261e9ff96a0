// Stand-in for the share SDK's ShareImage (com.bilibili.socialize.share.core.shareparam), which no
// registry serves. Written from the app's callers: a picture given by its URL.
package com.bilibili.socialize.share.core.shareparam;

public class ShareImage {
	private final String imageUrl;

	public ShareImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
