/*
 * Loads the signed-in user's self-set exam plan from the server and shows it as sliding tabs, one
 * ModelFragment per subject. onCreate sets up the title and bottom bars, then calls initView,
 * initData and send in that order, so the tab view and the HTTP client exist before the first
 * request. A successful response goes through setNetData, which parses the page and subject arrays
 * and replaces the tabs. An OK result from any child activity repeats the request.
 */
package com.zennerel.nurseexam.fm.testonline.zizhumingti;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelFragment;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelFragmentData;
import com.zennerel.nurseexam.fm.testonline.modeltest.Subject;
import com.zennerel.nurseexam.fm.testonline.modeltest.SubjectData;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.http.JsonHttpResponseHandler;
import com.smart.view.sliding.SmartSlidingTabView;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自主命题
 */
public class ZZMTActivity extends SmartActivity implements IInit {

    /**
     * Rebuilt on each successful load with one fragment per entry of the response's subjects
     * array, in the same order as tabTexts.
     */
    private List<Fragment> mFragments;
    /**
     * Pages parsed from the response's data array; every fragment receives this whole list.
     */
    private List<ModelFragmentData> modelFragmentDataList;
    private SmartSlidingTabView mAbSlidingTabView;
    /**
     * Set once tabs are attached. A later load removes them before attaching its own.
     */
    private boolean bSlideViewAdded;
    /**
     * Tab captions, index-aligned with mFragments.
     */
    private List<String> tabTexts;
    private List<Subject> subjectList;
    /**
     * Assigned in initData and null until then, so send must not run earlier.
     */
    private AsyncHttpUtil mAbHttpUtil = null;
    private ImageButton btnGoHome;
    private ImageButton btnGoVidoTrain;
    private ImageButton btnGoMistakes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_bxmk);
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("自主命题");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);

        bSlideViewAdded = false;

        mAbBottomBar.setVisibility(View.GONE);   //无需定制底部bar
        // The bottom bar's content comes from the bottom_bar layout, and the three image buttons
        // are its tab icons.
        View viewBottomBar = mInflater.inflate(R.layout.bottom_bar, null);
        btnGoHome = (ImageButton) viewBottomBar.findViewById(R.id.tab_1_icon);
        btnGoVidoTrain = (ImageButton) viewBottomBar.findViewById(R.id.tab_2_icon);
        btnGoMistakes = (ImageButton) viewBottomBar.findViewById(R.id.tab_3_icon);
        mAbBottomBar.setBottomView(viewBottomBar);

        // Order matters: initView binds mAbSlidingTabView and initData obtains mAbHttpUtil, and
        // send and setNetData dereference both.
        this.initView();
        this.initEvent();
        this.initData();

        send("");
    }

    /**
     * Parses in two passes. First each data entry becomes a ModelFragmentData with its SubjectData
     * list, whose name, ID, state and score are all kept as strings. Then each subjects entry
     * becomes a Subject, a tab caption and a ModelFragment. A missing key or wrong type throws
     * before the tab view is touched, so the tabs already shown stay, while the fields already
     * point at the new partial lists.
     */
    private void setNetData(JSONObject result) {
        tabTexts = new ArrayList<String>();
        mFragments = new ArrayList<Fragment>();
        try {
            JSONArray jarray = result.getJSONArray("data");
            modelFragmentDataList = new ArrayList<ModelFragmentData>();
            for (int i = 0; i < jarray.length(); i++) {
                ModelFragmentData m = new ModelFragmentData();
                m.pageName=jarray.getJSONObject(i).getString("pageName");
                m.pageID=jarray.getJSONObject(i).getString("pageID");
                JSONArray ijarray = jarray.getJSONObject(i).getJSONArray("subjectData");
                m.list = new ArrayList<SubjectData>();
                for (int j = 0; j < ijarray.length(); j++) {
                    SubjectData s = new SubjectData();
                    s.subjectName=ijarray.getJSONObject(j).getString("subjectName");
                    s.subjectID=ijarray.getJSONObject(j).getString("subjectID");
                    s.state=ijarray.getJSONObject(j).getString("state");
                    s.score=ijarray.getJSONObject(j).getString("score");
                    m.list.add(s);
                }
                modelFragmentDataList.add(m);
            }

            JSONArray jSubjects = result.getJSONArray("subjects");
            subjectList = new ArrayList<Subject>();
            for (int i = 0; i < jSubjects.length(); i++) {
                Subject s = new Subject();
                s.subjcet=jSubjects.getJSONObject(i).getString("subjcet");
                tabTexts.add(s.subjcet);
                s.checked=jSubjects.getJSONObject(i).getBoolean("checked");
                subjectList.add(s);

                ModelFragment modelFragment = new ModelFragment();
                // Every fragment gets the first page's ID and the constant "0" alongside its own
                // subject name. A response with subjects but an empty data array throws here, and
                // the catch below swallows it.
                ModelFragmentData m=modelFragmentDataList.get(0);
                modelFragment.setData(s.subjcet,modelFragmentDataList,"0",m.pageID);

                mFragments.add(modelFragment);
            }

            // A later load replaces the tabs of the earlier one with the new fragments.
            if (bSlideViewAdded) {
                mAbSlidingTabView.removeAllItemViews();
            }
            // Tabs and fragments pair by index, so three subjects give three tabs.
            mAbSlidingTabView.addItemViews(tabTexts, mFragments);
            bSlideViewAdded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the plan URL from the configured base address and the stored user ID, then issues an
     * asynchronous GET. The progress dialog shown in onStart is removed in onFinish, whether the
     * request succeeded or failed.
     */
    private void send(String title) {
        String url = Tools.getPropertiesURL(this) + "getPlanOnline.action?userUID=" + Tools.getUserId(this) + "&flag=5";
        mAbHttpUtil.get(url,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Only status "1" counts as success, and any other value shows the
                            // server's msg field as a toast. A missing status or msg ends in the
                            // JSONException catch, with nothing shown.
                            if ("1".equals(status)) {
                                setNetData(response);
                            } else {
                                showToast("" + response.get("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        showToast(throwable.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        removeProgressDialog();
                    }

                });
    }

    @Override
    public void initView() {
        mAbSlidingTabView = (SmartSlidingTabView) findViewById(R.id.mAbSlidingTabView);
        // Unselected tabs are grey (156,156,156) and the selected one is orange (231,90,49).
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
        mAbHttpUtil =  AsyncHttpUtil.getInstance();
    }

    // 监听回发结果码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so an OK result from any started activity triggers a
        // full reload. setNetData handles that reload by replacing the existing tabs.
        switch (resultCode) {
            case RESULT_OK:
                send("");   //重新获取数据!
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
