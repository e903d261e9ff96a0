/*
 * Displays a single message: the title bar shows the "title" extra of the launching intent, and a
 * WebView renders the "content" extra as HTML. onCreate sets the layout and styles the title bar,
 * then calls initView, initEvent and initData, of which only initView does any work.
 */
package com.zennerel.nurseexam.fm.main.msg;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class MessageInfoActivity extends SmartActivity  implements IInit{
    private WebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_msg_info);
        
		String title = getIntent().getStringExtra("title");
		// 获取TitleBar，设置标题栏属性
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(title);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(false);
        // initView must come after setAbContentView, because findViewById only finds the WebView
        // once the layout is set.
        initView();
        initEvent();
        initData();
    }
     

    @Override
    public void initView() {
    	webView = (WebView)findViewById(R.id.textView);
		String content = getIntent().getStringExtra("content");
		// A null base URL with "text/html" and "utf-8" renders the string as an HTML page, so
		// markup in the message content shows formatted rather than as raw tags.
		webView.loadDataWithBaseURL(null, content, "text/html",  "utf-8", null);
		
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
    }

}
