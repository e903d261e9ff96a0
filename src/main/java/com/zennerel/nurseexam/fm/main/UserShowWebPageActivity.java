/*
 * Opens a server page in a WebView. onCreate takes the title bar text from the "title" extra, then
 * runs initView, initEvent and initData in that order. The order matters because initData loads
 * into the WebView that initView looks up.
 */
package com.zennerel.nurseexam.fm.main;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 显示服务器网页：地址为服务器地址加上"weburl"（以"/"开头的相对路径），标题取自"title"
 */
public class UserShowWebPageActivity extends SmartActivity implements IInit {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_show_web_page);

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(getIntent().getStringExtra("title"));
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webview);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		// Plain string join with no separator added; for example, base "B" and path "/p" give
		// "B/p".
		webview.loadUrl(Tools.getServerUrl() + getIntent().getStringExtra("weburl"));
	}
}
