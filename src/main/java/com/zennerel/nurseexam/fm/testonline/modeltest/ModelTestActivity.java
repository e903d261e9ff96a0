/*
 * Loads the user's papers for exam type 1 from the server and shows one sliding tab per subject.
 * Each tab is a ModelFragment that filters the shared paper list down to its own subject. onCreate
 * sets up the title bar and views, then send posts the request. Its callback parses the reply with
 * setNetData, which builds the paper list first and then the tabs from it. When a launched
 * question screen returns RESULT_OK, onActivityResult calls send again, so all tabs are rebuilt
 * with fresh states and scores.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.sliding.SmartSlidingTabView;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelTestActivity extends SmartActivity implements IInit {
    private AsyncHttpUtil mAbHttpUtil = null;
    private List<Fragment> mFragments;

    private SmartSlidingTabView mAbSlidingTabView;
    private boolean bSlideViewAdded;

    private ImageButton btnGoHome;

    private List<Subject> subjectList;
    private String ExamName;
    private List<String> tabTexts;


    private List<ModelFragmentData> modelFragmentDataList;

    /**
     * Sent as exam_type in the request and handed to every fragment. It is fixed at 1 here, so the
     * once-only dialogs for types 11 and 13 never show from this activity.
     */
    private String mExamType = "1";

    private ImageButton btnGoMistakes;
    private ImageButton btnGoVidoTrain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_model_test);

        SmartTitleBar mAbTitleBar = this.getTitleBar();

        ExamName = getIntent().getStringExtra("ExamName");
        if (!TextUtils.isEmpty(ExamName)) {
            mAbTitleBar.setTitleText(ExamName);
        } else {
            mAbTitleBar.setTitleText("考前预测卷");
        }

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);
        bSlideViewAdded = false;
        mAbBottomBar.setVisibility(View.GONE);
        View view = mInflater.inflate(R.layout.bottom_bar, null);
        btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
        btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
        btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);

        mAbBottomBar.setBottomView(view);

        // initView must run before send, because setNetData adds tabs to the sliding tab view that
        // initView looks up.
        initView();
        initEvent();
        initData();

        send("");


    }

    /**
     * Parses data into papers, each with its per-subject entries, and subjects into tab names and
     * fragments. The paper list must be complete before the subject loop, because every fragment
     * receives and filters the whole list. Any exception, such as a missing key or an empty data
     * array while subjects are present, is caught before the tab view is touched, so the old tabs
     * stay on screen.
     */
    private void setNetData(JSONObject response) {
        tabTexts = new ArrayList<String>();
        mFragments = new ArrayList<Fragment>();


        try {
            JSONArray jarray = response.getJSONArray("data");

            modelFragmentDataList = new ArrayList<ModelFragmentData>();
            for (int i = 0; i < jarray.length(); i++) {
                ModelFragmentData m = new ModelFragmentData();
                m.pageName = jarray.getJSONObject(i).getString("pageName");
                m.pageID = jarray.getJSONObject(i).getString("pageID");
                JSONArray ijarray = jarray.getJSONObject(i).getJSONArray("subjectData");
                m.list = new ArrayList<SubjectData>();
                for (int j = 0; j < ijarray.length(); j++) {
                    SubjectData s = new SubjectData();
                    s.subjectName = ijarray.getJSONObject(j).getString("subjectName");
                    s.subjectID = ijarray.getJSONObject(j).getString("subjectID");
                    s.state = ijarray.getJSONObject(j).getString("state");
                    s.score = ijarray.getJSONObject(j).getString("score");
                    m.list.add(s);
                }
                modelFragmentDataList.add(m);
            }

            JSONArray jSubjects = response.getJSONArray("subjects");

            subjectList = new ArrayList<Subject>();

            for (int i = 0; i < jSubjects.length(); i++) {
                Subject s = new Subject();
                s.subjcet = jSubjects.getJSONObject(i).getString("subjcetName");
                s.subjectID = jSubjects.getJSONObject(i).getString("subjectID");
                tabTexts.add(s.subjcet);
                subjectList.add(s);
                ModelFragment modelFragment = new ModelFragment();

                // Index 0 means every fragment starts with the first paper's page ID;
                // ModelFragment replaces it with the clicked paper's ID.
                ModelFragmentData m = modelFragmentDataList.get(0);

                modelFragment.setData(s.subjcet, modelFragmentDataList, mExamType, m.pageID);
                mFragments.add(modelFragment);
            }

            // A later load replaces the tabs of the earlier one with the new fragments.
            if (bSlideViewAdded) {
                mAbSlidingTabView.removeAllItemViews();
            }
            mAbSlidingTabView.addItemViews(tabTexts, mFragments);
            // Set only after tabs were added, so a failed first load does not make a later load
            // remove tabs that never existed.
            bSlideViewAdded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userUID and exam_type to the paper list endpoint with Ion, and shows a progress dialog
     * until the callback runs.
     */
    private void send(String title) {
        // 显示进度框
        showProgressDialog();
        // 下载数据
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phonetest/simulation_test_list.do")
                .setBodyParameter("userUID", Tools.getUserId(this)).setBodyParameter("exam_type", mExamType)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The dialog is removed first, so it closes on success, server error and
                        // network failure alike.
                        removeProgressDialog();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("status").getAsString();
                                if ("1".equals(status)) {
                                    // The Gson object is turned back into text and reparsed as
                                    // org.json, because setNetData reads org.json types; only a
                                    // JSONException from this step is caught here.
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                } else {
                                    // Any status other than 1 shows the server's msg text as a
                                    // toast and keeps the current tabs.
                                    showToast(result.get("msg").getAsString());
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }

                        } else {
                            // A null result means the request failed; a toast is shown and the
                            // tabs stay as they were.
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void initView() {
        mAbSlidingTabView = (SmartSlidingTabView) findViewById(R.id.mAbSlidingTabView);
        mAbSlidingTabView.setTabTextColor(Color.rgb(156, 156, 156));
        mAbSlidingTabView.setTabSelectColor(Color.rgb(231, 90, 49));
        mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
        mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        mAbHttpUtil = AsyncHttpUtil.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads, whatever the request code. Fragments launch with code 100 through
        // this activity, so their results arrive here.
        if (resultCode == RESULT_OK) {
            send("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
