/*
 * Hosts the wrong-answer list screen: onCreate styles the title bar, titling it from the
 * "ExamName" extra or a fixed fallback, then initView places a new MyMistakesCF into
 * content_frame. getInstance returns whichever instance last ran onCreate, or null before any has.
 */
package com.zennerel.nurseexam.fm.testonline.mymistakes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class MyMistakesActivity extends SmartActivity implements IInit {

    private final static String TAG = "RankingActivity";
    private MyMistakesCF myMistakesCF = null;
    private String ExamName;
    /**
     * Only onCreate assigns this, so it points at the most recently created activity.
     */
    private static MyMistakesActivity instance;

    public static MyMistakesActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_my_mistakes);
        instance = this;
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        ExamName = getIntent().getStringExtra("ExamName");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so either one
        // falls back to the fixed title.
        if (!TextUtils.isEmpty(ExamName)) {
            mAbTitleBar.setTitleText(ExamName);
        } else {
            mAbTitleBar.setTitleText("错题重做");
        }

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);

        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        myMistakesCF = new MyMistakesCF();
        // replace swaps out whatever content_frame already holds; commit runs later, so the
        // fragment builds its view after onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, myMistakesCF)
                .commit();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

    }

}
