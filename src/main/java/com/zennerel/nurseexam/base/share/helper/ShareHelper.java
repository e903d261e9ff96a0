/*
 * Asks the callback for the content, folds the target URL into the text, and launches a chooser
 * with startActivityForResult. On Android 5.1 and later, a private broadcast from the chooser
 * records that an app was picked. The outcome arrives through onActivityResult, which the hosting
 * activity must forward, and counts as success when an app was picked or the result was OK. The
 * chosen flag and the receiver are shared between share and onActivityResult.
 */
package com.zennerel.nurseexam.base.share.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

/**
 * 分享帮助类：向 Callback 取得分享内容，交给系统的分享选择器（Intent.ACTION_SEND），
 * 回到界面时报告结果：200 成功，201 取消，202 失败
 */
public class ShareHelper {

	/**
	 * Request code that lets onActivityResult tell this chooser's result apart from other results.
	 */
	public static final int REQUEST_SHARE = 0x5348;

	public interface Callback {
		BaseShareParam getShareContent(ShareHelper helper, SocializeMedia target);

		void onShareComplete(ShareHelper helper, int code);
	}

	private final Activity activity;
	private final Callback callback;
	private BroadcastReceiver chosenReceiver;
	/**
	 * Reset to false at the start of every share and set to true only by the chooser broadcast.
	 */
	private boolean chosen;

	public ShareHelper(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void share() {
		BaseShareParam param = callback.getShareContent(this, SocializeMedia.GENERIC);
		String text = param.getContent();
		String url = param.getTargetUrl();
		// The URL is appended only when the text does not already contain it. For example, text
		// "Try this" with URL "abc" gives "Try this abc", and empty text gives just "abc".
		if (!TextUtils.isEmpty(url) && (text == null || !text.contains(url))) {
			text = TextUtils.isEmpty(text) ? url : text + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, param.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, text);
		chosen = false;
		Intent chooser;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			// 选择器在用户选中一个应用时发出这个广播
			String action = activity.getPackageName() + ".SHARE_CHOSEN";
			// Removes any receiver left from an earlier share that never got a result, so at most
			// one is registered at a time.
			unregister();
			chosenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					chosen = true;
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(chosenReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(chosenReceiver, new IntentFilter(action));
			}
			// The package set on the intent delivers the broadcast only to this app.
			// FLAG_UPDATE_CURRENT reuses the same PendingIntent for every share.
			PendingIntent pi = PendingIntent.getBroadcast(activity, 0,
					new Intent(action).setPackage(activity.getPackageName()),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			chooser = Intent.createChooser(send, "分享到", pi.getIntentSender());
		} else {
			// Before 5.1 the chooser has no pick callback, so the result code alone decides the
			// outcome.
			chooser = Intent.createChooser(send, "分享到");
		}
		try {
			activity.startActivityForResult(chooser, REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			unregister();
			callback.onShareComplete(this, 202);
		}
	}

	/** 由 Activity.onActivityResult 转来；是分享的结果时返回 true */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are left to the activity; the receiver and the flag are not touched.
		if (requestCode != REQUEST_SHARE) {
			return false;
		}
		unregister();
		// A recorded pick counts as success even when the result code is not RESULT_OK.
		callback.onShareComplete(this, chosen || resultCode == Activity.RESULT_OK ? 200 : 201);
		return true;
	}

	private void unregister() {
		if (chosenReceiver != null) {
			activity.unregisterReceiver(chosenReceiver);
			chosenReceiver = null;
		}
	}
}
