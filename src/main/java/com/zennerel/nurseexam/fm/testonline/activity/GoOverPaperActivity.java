/*
 * Shows a screen titled "未做题目" (not-done questions) with an orange, centred title bar, a back logo
 * and a hidden bottom bar, and inflates its own options menu. Its three init hooks are empty, so
 * no data is loaded and no events are wired.
 */
package com.zennerel.nurseexam.fm.testonline.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 未完成题目列表
 */
public class GoOverPaperActivity extends SmartActivity implements IInit {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.activity_go_over_paper);
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("未做题目");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);
        mAbBottomBar.setVisibility(View.GONE);
        // 初始化控件和控件事件
        initView();
        initEvent();
        // 初始化数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.go_over_paper, menu);
        return true;
    }

    /**
     * Left empty, though onCreate still calls initView, initEvent and initData in that order.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

    }
}
