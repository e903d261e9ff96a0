// Stand-in for the share SDK's SocializeMedia (com.bilibili.socialize.share.core), which no
// registry serves: the share targets the app's code names. The stand-in shares through
// Android's chooser, which is GENERIC.
package com.bilibili.socialize.share.core;

public enum SocializeMedia {
	GENERIC, COPY, SINA
}
