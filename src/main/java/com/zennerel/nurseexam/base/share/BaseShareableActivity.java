/*
 * Creates the share helper lazily on the first startShare. Every activity result is forwarded to
 * it, so the helper can pick out its own request code and report back through the subclass's
 * onShareComplete.
 */
package com.zennerel.nurseexam.base.share;

import android.content.Intent;
import android.view.View;

import com.smart.activity.SmartActivity;
import com.zennerel.nurseexam.base.share.helper.ShareHelper;

/**
 * 可分享的界面：子类提供分享内容（getShareContent）并接收结果（onShareComplete）
 */
public abstract class BaseShareableActivity extends SmartActivity implements ShareHelper.Callback {

	private ShareHelper shareHelper;

	/**
	 * 开始分享。anchor 与 window 原用于摆放平台选择框；现在交给系统的分享选择器，不再使用
	 */
	protected void startShare(View anchor, boolean window) {
		if (shareHelper == null) {
			shareHelper = new ShareHelper(this, this);
		}
		shareHelper.share();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Before the first share there is no helper and nothing to forward.
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
