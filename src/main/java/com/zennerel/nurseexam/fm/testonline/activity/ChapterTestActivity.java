/*
 * Shows a chapter practice list for the current user as an expandable list, with units as groups
 * and their sections as children. onCreate sets up the title bar and a custom bottom bar, wires
 * the listeners and installs an empty adapter, then sends the request. A successful response is
 * parsed into units and sections, and both the list field and the adapter are replaced. Only one
 * unit stays expanded at a time. Tapping a section opens QuestionActivity for that unit and
 * section.
 */
package com.zennerel.nurseexam.fm.testonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.testonline.adapter.MyExpandableListAdapter;
import com.zennerel.nurseexam.fm.testonline.data.chaptertest.ChapterTestEntity;
import com.zennerel.nurseexam.fm.testonline.data.chaptertest.SectionData;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节练习
 */
public class ChapterTestActivity extends SmartActivity implements IInit {
    private static final String TAG = "ChapterTestActivity";
    private AsyncHttpUtil mAbHttpUtil = null;

    /**
     * Set to the newest activity in onCreate and never cleared here, so getInstance returns null
     * only before the first onCreate.
     */
    private static ChapterTestActivity instance = null;

    public static ChapterTestActivity getInstance() {
        return instance;
    }

    /**
     * The child click listener indexes this by group and child position, so it must be the same
     * list the shown adapter was built from.
     */
    private List<ChapterTestEntity> listEntity;
    private MyExpandableListAdapter expandableListAdapter;

    private ExpandableListView expandableListView;

    private ImageButton btnGoHome;
    private ImageButton btnGoVidoTrain;
    private ImageButton btnGoMistakes;

    private String ExamName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_chapter_test);
        instance = this;

        SmartTitleBar mAbTitleBar = this.getTitleBar();
        // The title comes from the "ExamName" extra; when that is null or empty, the default
        // chapter practice title is used.
        ExamName = getIntent().getStringExtra("ExamName");
        if (!TextUtils.isEmpty(ExamName)) {
            mAbTitleBar.setTitleText(ExamName);
        } else {
            mAbTitleBar.setTitleText("章节练习");
        }
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);
        mAbBottomBar.setVisibility(View.GONE);
        // The bottom bar buttons are looked up here, before initEvent, because initEvent attaches
        // listeners to them.
        View view = mInflater.inflate(R.layout.bottom_bar, null);
        btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
        btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
        btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
        mAbBottomBar.setBottomView(view);

        // 初始化控件和控件事件
        initView();
        // Order matters: initView finds the list view that initEvent and initData use, and
        // initData installs an adapter so the expand listener has a group count before data
        // arrives.
        initEvent();
        // 初始化数据
        initData();

        send();
    }

    /**
     * Turns the "data" array into units with their sections. For example,
     * [{"unitID":"u1","unitName":"A","sectionData":[{"sectionID":"s1","sectionName":"B"}]}] gives
     * one group "u1" with one child "s1". A missing key or a wrong type throws JSONException,
     * which drops the whole list and leaves the previous adapter on screen.
     */
    private void setNetData(JSONObject response) {
        // This local list hides the field; the field is replaced only after parsing succeeds, in
        // initTestListData.
        List<ChapterTestEntity> listEntity = new ArrayList<ChapterTestEntity>();
        try {
            JSONArray jarray = response.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                ChapterTestEntity c = new ChapterTestEntity();
                c.setUnitID(jarray.getJSONObject(i).getString("unitID"));
                c.setUnitName(jarray.getJSONObject(i).getString("unitName"));

                List<SectionData> sList = new ArrayList<SectionData>();
                JSONArray ja = jarray.getJSONObject(i).getJSONArray("sectionData");
                for (int j = 0; j < ja.length(); j++) {
                    SectionData s = new SectionData();
                    s.setSectionID(ja.getJSONObject(j).getString("sectionID"));
                    s.setSectionName(ja.getJSONObject(j).getString("sectionName"));
                    sList.add(s);
                }


                c.setSectionDataList(sList);
                listEntity.add(c);
            }
            initTestListData(listEntity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user's ID with a progress dialog showing; the callback removes the dialog first,
     * whatever the outcome.
     */
    private void send() {
        this.showProgressDialog();
        Ion.with(ChapterTestActivity.this).load(Tools.getServerUrl() + "/phonetest/synch_prac_list.do")
                .setBodyParameter("userUID", Tools.getUserId(ChapterTestActivity.this)).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        ChapterTestActivity.this.removeProgressDialog();
                        if (result != null) {
                            System.out.println("result:" + result);

                            try {
                                // Status "1" means success. The Gson object is serialized to text
                                // and parsed again as an org.json JSONObject because setNetData
                                // reads that type. Any other status shows the server's "msg" as a
                                // toast.
                                String status = result.get("status").getAsString();
                                if ("1".equals(status)) {
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                } else {
                                    ChapterTestActivity.this.showToast(result.get("msg").getAsString());
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            // A null result means the request failed, so a network failure toast
                            // is shown and Ion's exception is printed.
                            ChapterTestActivity.this.showToast("网络连接失败");
                            e.printStackTrace();

                        }
                    }


                });
    }

    @Override
    public void initView() {
        this.expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListView);
    }

    @Override
    public void initEvent() {
        btnGoHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ChapterTestActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        btnGoVidoTrain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("视频培训");
            }
        });
        btnGoMistakes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("我的错题");
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other expanded group so that at most one unit is open; for
                // example, with group 0 open, expanding group 2 collapses group 0.
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        if (expandableListView.isGroupExpanded(i))
                            expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Passes the tapped unit and section IDs and this class's name as extras;
                // returning false does not mark the click as handled.
                Intent i = new Intent();
                i.setClass(ChapterTestActivity.this, QuestionActivity.class);
                i.putExtra("unitID", listEntity.get(groupPosition).getUnitID());
                i.putExtra("SectionID", listEntity.get(groupPosition).getSectionDataList().get(childPosition).getSectionID());
                i.putExtra("class", "ChapterTestActivity");
                startActivity(i);
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // Starts with an empty list and adapter so the list view and its listeners work before the
        // response arrives.
        listEntity = new ArrayList<ChapterTestEntity>();
        expandableListAdapter = new MyExpandableListAdapter(ChapterTestActivity.this, listEntity);
        expandableListView.setAdapter(expandableListAdapter);
        mAbHttpUtil = AsyncHttpUtil.getInstance();
    }

    /**
     * Installs the parsed list and a new adapter built on it, keeping the field and the adapter in
     * step for the click and expand listeners; any exception is ignored.
     */
    private void initTestListData(List<ChapterTestEntity> listEntity) {
        try {
            this.listEntity = listEntity;
            this.expandableListAdapter = new MyExpandableListAdapter(ChapterTestActivity.this, listEntity);
            this.expandableListView.setAdapter(expandableListAdapter);
        } catch (Exception e) {
        }
    }


}
