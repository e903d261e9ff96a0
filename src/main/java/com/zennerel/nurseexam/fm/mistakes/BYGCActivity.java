/*
 * Loads the user's wrong-answer questions from the server, shows each as a QuestionFragmentView
 * page in a ViewPager, collects the answers, and posts them back. onCreate reads the intent
 * extras, builds the views and listeners, creates allQEntity, then calls send. Its response goes
 * to setNetData, which fills the parallel arrays title_set and answer_real_set and the QEntity
 * list. Fragments report answers through onFill into answer_real_set. The "not done" button joins
 * the answers into allQEntity and opens NotDoneActivity, whose returned test_id moves the pager.
 * Save joins the answers with ",;," and posts them to save.do before finishing.
 */
package com.zennerel.nurseexam.fm.mistakes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.MyFragmentPagerAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.testonline.activity.NotDoneActivity;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.zennerel.nurseexam.fm.testonline.view.QuestionFragmentView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BYGCActivity extends SmartActivity implements IInit, QuestionFragmentView.OnFillInanswers {
    private ViewFlipper viewFlipper;
    private int currentViewPosition = 0;

    private TextView txtPageNumber;
    private ViewPager contentView;
    private MyFragmentPagerAdapter mFragmentPagerAdapter = null;
    private List<QuestionFragmentView> questionsFragmentViewList;

    private Button btnGetAnlysis;
    private Button btnSave;
    private Button btnGetUnDone;
    private ImageButton btnGoHome;
    private ImageButton btnGoVidoTrain;
    private ImageButton btnGoMistakes;
    private AsyncHttpUtil mAbHttpUtil = null;
    //questions data
    private AllQEntity allQEntity;
    private String mExamType;
    private String mode_id;
    /**
     * Question ids split from the server's title_set; index i here lines up with index i of
     * answer_real_set.
     */
    private String[] title_set;
    /**
     * Current answer per question, null until setNetData runs; the button handlers check it for
     * null to know whether questions have loaded.
     */
    private String[] answer_real_set;
    //由哪个Class开启本Activity
    private String sClass;

    /**
     * The order of steps matters: initEvent attaches listeners to views found in initView and to
     * the bottom-bar buttons found here. initData must create allQEntity before send's response
     * reaches setNetData, which writes into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExamType = getIntent().getStringExtra("exam_type");
        mode_id = getIntent().getStringExtra("mode_id");
        sClass = getIntent().getStringExtra("class");
        setAbContentView(R.layout.activity_bxmkquestion);
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("我的错题");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        setTitleBarAbove(true);
        mAbBottomBar.setVisibility(View.GONE);
        // The bottom bar layout is inflated on its own, so its tab icons are looked up in that
        // view rather than the activity.
        View view = mInflater.inflate(R.layout.bottom_bar, null);
        btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
        btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
        btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
        mAbBottomBar.setBottomView(view);

        initView();
        initEvent();
        initData();
        //发送网络请求
        send();

    }
    /**
     * Parses the response's data object into allQEntity, the two parallel arrays and one fragment
     * per question, then installs the pager adapter. A JSONException is only logged, and the pager
     * is left without that adapter.
     */
    private void setNetData(JSONObject response) {
        try {
            questionsFragmentViewList = new ArrayList<QuestionFragmentView>();
            JSONObject j = response.getJSONObject("data");
            String title_set = j.getString("title_set");
            String answer_right_set = j.getString("answer_right_set");
            String answer_real_set = null;
            if (j.has("answer_real_set")) {
                answer_real_set = j.getString("answer_real_set");
            }
            //Save to allQEntity
            allQEntity.setAnswer_real_set(answer_real_set);
            allQEntity.setAnswer_right_set(answer_right_set);
            allQEntity.setTitle_set(title_set);

            // Ids are joined by ",;,": for example "11,;,12,;,13" gives three ids and an answer
            // array of length 3 with every slot null.
            this.title_set = title_set.split(",;,");
            this.answer_real_set = new String[this.title_set.length];
            // Without answer_real_set in the response, every slot stays null; otherwise stored
            // answers are copied into the matching slots by position.
            if (answer_real_set != null) {
                String[] answerParts = answer_real_set.split(",;,");
                for (int i = 0; i < answerParts.length; i++) {
                    this.answer_real_set[i] = answerParts[i];
                }
            }

            JSONArray test_data = j.getJSONArray("test_data");
            List<QEntity> list = new ArrayList<QEntity>();
            for (int i = 0; i < test_data.length(); i++) {
                QEntity q = new QEntity();
                q.setTest_id(test_data.getJSONObject(i).getString("test_id"));
                q.setTest_num(test_data.getJSONObject(i).getString("test_num"));
                q.setTest_type(test_data.getJSONObject(i).getString("test_type"));
                q.setCommon_title(test_data.getJSONObject(i).getString("common_title"));
                q.setTopic(test_data.getJSONObject(i).getString("topic"));
                q.setOption_set(test_data.getJSONObject(i).getString("option_set"));
                q.setTrue_answer(test_data.getJSONObject(i).getString("true_answer"));
                q.setAnalysis(test_data.getJSONObject(i).getString("analysis"));
                QuestionFragmentView view = new QuestionFragmentView();
                // Question i of test_data takes its stored answer from slot i, so test_data order
                // is paired with title_set order.
                view.setData(q, this.answer_real_set[i]);
                view.setOnFillInanswers(this);
                questionsFragmentViewList.add(view);
                list.add(q);
            }
            allQEntity.setList(list);
            FragmentManager mFragmentManager = getSupportFragmentManager();
            mFragmentPagerAdapter = new MyFragmentPagerAdapter(mFragmentManager,
                    questionsFragmentViewList);
            contentView.setAdapter(mFragmentPagerAdapter);
            // Must follow setAdapter because setPageNumber reads the adapter's count.
            setPageNumber(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the user id, exam type and mode id to goexam.do and shows a progress dialog until the
     * callback runs.
     */
    private void send() {
        showProgressDialog();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/MyErrorInterface/goexam.do")
                .setBodyParameter("userUID", Tools.getUserId(this))
                .setBodyParameter("exam_type", mExamType)
                .setBodyParameter("mode_id", mode_id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        removeProgressDialog();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("status").getAsString();
                                if ("1".equals(status)) {
                                    // The Gson result is rebuilt as an org.json object from its
                                    // text form because setNetData works with JSONObject.
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                } else {
                                    showToast(result.get("msg").getAsString());
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            showToast("网络连接失败");
                            // A null result means the request failed, and e carries the cause.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void initView() {
        btnSave = (Button) findViewById(R.id.btnSave);
        btnGetUnDone = (Button) findViewById(R.id.btnGetUnDone);
        btnGetAnlysis = (Button) findViewById(R.id.btnGetAnlysis);
        btnGetAnlysis.setText("解析");
        txtPageNumber = (TextView) findViewById(R.id.txtPageNumber);
        contentView = (ViewPager) findViewById(R.id.contentView);
    }

    @Override
    public void initEvent() {
        btnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(BYGCActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to save until the questions have loaded.
                if (answer_real_set == null) return;
                saveExam1();
            }
        });
        btnGetUnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answers are joined into allQEntity before it is put in the intent, so
                // NotDoneActivity sees what was filled so far; before the questions load there
                // are none.
                if (answer_real_set == null) return;
                fillData();
                Intent i = new Intent();
                i.setClass(BYGCActivity.this, NotDoneActivity.class);
                i.putExtra("allQEntity", allQEntity);
                startActivityForResult(i, 100);
            }
        });
        btnGetAnlysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager adapter was built from this same list, so the current item index is
                // also the list index. Before the questions load there is no list.
                if (questionsFragmentViewList == null) return;
                QuestionFragmentView v = questionsFragmentViewList.get(contentView.getCurrentItem());
                v.showAnalysis();
            }
        });

        // Keeps the page counter in step with swipes and with jumps made by onActivityResult.
        contentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPageNumber(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }


        });

    }

    private void handInExamSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the ids, the joined answers and the right-answer string from fillData1 to save.do. On
     * status "1" the activity finishes with RESULT_CANCELED.
     */
    private void saveExam1() {
        AllQEntity aEntity = fillData1();
        showProgressDialog();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/MyErrorInterface/save.do")
                .setBodyParameter("userUID", Tools.getUserId(this))
                .setBodyParameter("test_ids", aEntity.getTitle_set())
                .setBodyParameter("answer_real_set", aEntity.getAnswer_real_set())
                .setBodyParameter("answer_right_set", aEntity.getAnswer_right_set())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        removeProgressDialog();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("status").getAsString();
                                if ("1".equals(status)) {
                                    showToast("保存成功!");
                                    if (sClass.equals("MyMistakesCF")) {
                                        // do nothing
                                    }
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else {
                                    showToast(result.get("msg").getAsString());
                                }
                            } catch (Exception e1) {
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
    public void initData() {
        // 初始化网络
        mAbHttpUtil = AsyncHttpUtil.getInstance();
        // setNetData fills this object, and NotDoneActivity and saveExam1 read it later.
        allQEntity = new AllQEntity();
    }

    /**
     * The text comes from the pager's current item plus one over the adapter's count: item 0 of 25
     * pages reads "1/25". The adapter must already be set.
     */
    private void setPageNumber(int currentNumber) {
        txtPageNumber.setText((contentView.getCurrentItem() + 1) + "/" + mFragmentPagerAdapter.getCount());
    }

    /**
     * Request code 100 comes from the "not done" button. The returned test_id is searched in the
     * question list, and the pager smoothly scrolls to the first match. If nothing matches,
     * position stays 0. Exceptions such as a null data intent are caught and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (100 == requestCode && RESULT_OK == resultCode) {
            try {
                String test_id = data.getStringExtra("test_id");
                int position = 0;
                for (int i = 0; i < allQEntity.getList().size(); i++) {
                    if (allQEntity.getList().get(i).getTest_id().equals(test_id)) {
                        position = i;
                        break;
                    }
                }
                contentView.setCurrentItem(position, true);
            } catch (Exception e) {

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 接口回调
     */
    @Override
    public void onFill(String test_id, String answer) {
        // Writes the answer into every slot whose id equals test_id. A call before loading meets a
        // null title_set, and that exception is swallowed, so the answer is dropped.
        try {
            for (int i = 0; i < title_set.length; i++) {
                if (test_id.equals(title_set[i])) {
                    answer_real_set[i] = answer;
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Builds the answer string sent by saveExam1.
     */
    private AllQEntity fillData1() {
        AllQEntity entity = new AllQEntity();
        // entity is rebound to allQEntity, so the freshly created object is discarded. The
        // returned entity is the activity's shared one, and its answer string is overwritten
        // below.
        entity = allQEntity;
        String s = "";
        for (int i = 0; i < answer_real_set.length; i++) {
            // Null answers and the text "null" become a single space, and the array itself is
            // changed, so later joins see the space too. Answers ["A", null, "C"] give "A,;,
            // ,;,C".
            if (answer_real_set[i] == null || answer_real_set[i].equals("null")) {
                answer_real_set[i] = " ";
            }
            s = s + answer_real_set[i];
            // The separator goes between entries only, never after the last.
            if (i < answer_real_set.length - 1) {
                s = s + ",;,";
            }
        }
        entity.setAnswer_real_set(s);
        return entity;
    }

    /**
     * Joins the answers into allQEntity for NotDoneActivity. Unlike fillData1, null slots are left
     * alone, so string concatenation writes them as "null": ["A", null] gives "A,;,null".
     */
    private void fillData() {
        String s = "";
        for (int i = 0; i < answer_real_set.length; i++) {
            s = s + answer_real_set[i];
            if (i < answer_real_set.length - 1) {
                s = s + ",;,";
            }
        }
        allQEntity.setAnswer_real_set(s);
    }
}
