/*
 * Loads the mock tests for the exam type named in the intent and shows them as sliding tabs, one
 * ModelFragment per subject. onCreate sets the title, hides the bottom bar and attaches a custom
 * view to it, then calls initView, initEvent and initData before sending the first request. The
 * reply is handled like this: on status "1", setNetData parses the pages with their subject rows,
 * then the subject list, builds one fragment per subject and installs them in the tab view.
 * Earlier tabs are cleared when the tests are loaded again. A started screen that returns
 * RESULT_OK triggers a reload.
 */
package com.zennerel.nurseexam.fm.testonline.quanguomokao;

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
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelFragment;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelFragmentData;
import com.zennerel.nurseexam.fm.testonline.modeltest.Subject;
import com.zennerel.nurseexam.fm.testonline.modeltest.SubjectData;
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

public class QGMKActivity extends SmartActivity implements IInit {
    private AsyncHttpUtil mAbHttpUtil = null;

    /**
     * 滑动框架
     */
    private SmartSlidingTabView mAbSlidingTabView;
    /**
     * Fragment列表
     */
    private List<Fragment> mFragments;
    /**
     * Tab文字列表
     */
    private List<String> tabTexts;

    private String ExamName;

    /**
     * Comes from the "ExamType" extra; it decides the fallback title, is sent as a request
     * parameter and is handed to every fragment.
     */
    private String mExamType;

    /**
     * Rebuilt on each load; every fragment receives the whole list rather than a slice for its own
     * subject.
     */
    private List<ModelFragmentData> modelFragmentDataList;
    private List<Subject> subjectList;

    private ImageButton btnGoHome, btnGoVidoTrain, btnGoMistakes;

    // 避免重复更新
    private boolean bSlideViewAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.activity_qgmk);

        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mExamType = getIntent().getStringExtra("ExamType");
        ExamName = getIntent().getStringExtra("ExamName");
        if (!TextUtils.isEmpty(ExamName)) {
            mAbTitleBar.setTitleText(ExamName);
        } else {
            // Reached only when ExamName is empty, and equals is called on mExamType, so the
            // ExamType extra must be present in that case.
            if (mExamType.equals("13")) {
                mAbTitleBar.setTitleText("人机对话");
            } else if (mExamType.equals("14")) {
                mAbTitleBar.setTitleText("分享得题");
            } else {
                mAbTitleBar.setTitleText("增值服务");
            }
        }

        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);

        // Starts false so that the first successful load adds tabs without first removing any.
        bSlideViewAdded = false;


        mAbBottomBar.setVisibility(View.GONE);

        View view = mInflater.inflate(R.layout.bottom_bar, null);
        btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
        btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
        btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
        // The three buttons come from this view, which is attached to a bar that was just set to
        // GONE.
        mAbBottomBar.setBottomView(view);

        // initView must run before send, because setNetData writes into mAbSlidingTabView, which
        // is looked up there.
        initView();
        initEvent();
        initData();
        send("");
    }

    /**
     * Expects a "data" array of pages, each with pageName, pageID and a subjectData array, plus a
     * "subjects" array; if any key is missing, the tab view keeps its previous items.
     */
    private void setNetData(JSONObject response) {
        tabTexts = new ArrayList<String>();// tab上的文字

        mFragments = new ArrayList<Fragment>();// 装Fragment的容器

        ModelFragment modelFragment;
        try {
            JSONArray jarray = response.getJSONArray("data");
            modelFragmentDataList = new ArrayList<ModelFragmentData>();
            for (int i = 0; i < jarray.length(); i++) {
                ModelFragmentData m = new ModelFragmentData();
                m.pageName = jarray.getJSONObject(i).getString("pageName");
                m.pageID = jarray.getJSONObject(i).getString("pageID");
                JSONArray ijarray = jarray.getJSONObject(i)
                        .getJSONArray("subjectData");
                m.list = new ArrayList<SubjectData>();
                for (int j = 0; j < ijarray.length(); j++) {
                    SubjectData s = new SubjectData();
                    s.subjectName = ijarray.getJSONObject(j).getString(
                            "subjectName");
                    s.subjectID = ijarray.getJSONObject(j).getString("subjectID");
                    // state and score stay as text, just as received.
                    s.state = ijarray.getJSONObject(j).getString("state");
                    s.score = ijarray.getJSONObject(j).getString("score");
                    s.majorm_name = ijarray.getJSONObject(j).getString(
                            "majorm_name");
                    m.list.add(s);
                }
                modelFragmentDataList.add(m);
            }

            // 专业
            JSONArray jSubjects = response.getJSONArray("subjects");

            subjectList = new ArrayList<Subject>();
            for (int i = 0; i < jSubjects.length(); i++) {
                Subject s = new Subject();
                s.subjcet = jSubjects.getJSONObject(i).getString("subjcetName");
                s.subjectID = jSubjects.getJSONObject(i).getString("subjectID");
                tabTexts.add(s.subjcet);
                subjectList.add(s);

                modelFragment = new ModelFragment();
                // Every fragment gets the first page's ID, so with 3 subjects and 2 pages, the
                // three fragments share both pages and differ only in subject name. An empty
                // "data" array makes get(0) throw, so no tabs are added.
                ModelFragmentData m = modelFragmentDataList.get(0);
                modelFragment.setData(s.subjcet, modelFragmentDataList,
                        mExamType, m.pageID);
                mFragments.add(modelFragment);
            }

            // A later load replaces the tabs of the earlier one with the new fragments.
            if (bSlideViewAdded) {
                mAbSlidingTabView.removeAllItemViews();
            }
            // Both lists are filled in the same loop, so tab i shows tabTexts i above fragment i.
            mAbSlidingTabView.addItemViews(tabTexts, mFragments);
            bSlideViewAdded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求模考列表
     */
    private void send(String title) {
        showProgressDialog();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phonetest/simulation_test_list.do")
                .setBodyParameter("userUID", Tools.getUserId(this))

                .setBodyParameter("exam_type", "12".equals(mExamType) ? "11" : mExamType)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Closes the progress dialog before looking at the result, so it goes away
                        // on success and on failure.
                        removeProgressDialog();

                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("status").getAsString();
                                if ("1".equals(status)) {
                                    // Turned back into org.json because setNetData reads
                                    // JSONObject and JSONArray.
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                } else {
                                    // For a status other than "1", the server's msg is shown and
                                    // the existing tabs stay.
                                    showToast(result.get("msg").getAsString());
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            showToast("网络连接失败");
                            e.printStackTrace();
                        }


                    }
                });

    }

    @Override
    public void initView() {
        mAbSlidingTabView = (SmartSlidingTabView) this.findViewById(R.id.mAbSlidingTabView);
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
        // The list reloads only when the started screen reports success.
        if (resultCode == RESULT_OK) {
            send("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
