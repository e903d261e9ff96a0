/*
 * Hosts the score ranking screen. onCreate sets up an orange, centred title bar titled 成绩排名 with a
 * back logo. It then swaps a RankingCF fragment into the content frame, and that fragment loads
 * and shows the ranking list. The activity also records itself in a static field so that other
 * code can reach the most recently created instance.
 */
package com.zennerel.nurseexam.fm.testonline.ranking;

import android.os.Bundle;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

/**
 * 成绩排名页面。
 */
public class RankingActivity extends SmartActivity implements IInit {
    private static final String TAG = "RankingActivity";
    /**
     * Holds the most recently created instance and stays null until onCreate has run at least
     * once.
     */
    private static RankingActivity instance = null;

    public static RankingActivity getInstance() {
        return instance;
    }

    private RankingCF rankingCF = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.activity_ranking);
        instance = this;

        SmartTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("成绩排名");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);


        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        rankingCF = new RankingCF();
        // This must run after setAbContentView, because the content_frame container that the
        // fragment replaces comes from that layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, rankingCF).commit();

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

    }
}
