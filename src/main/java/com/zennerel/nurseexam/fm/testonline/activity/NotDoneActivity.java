/*
 * Shows a grid of question numbers from an AllQEntity passed as an intent extra, colouring each
 * cell by whether its question has a real answer. initData splits the entity's title and answer
 * strings into arrays and pairs them by index with the entity's question list. Tapping a cell
 * returns that question's title to the calling activity and finishes.
 */
package com.zennerel.nurseexam.fm.testonline.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.smart.activity.SmartActivity;
import com.smart.util.SmartStrUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成题目列表
 */
public class NotDoneActivity extends SmartActivity implements IInit {

    private GridView gridview;
    private MyAdapter mAdapter;
    /**
     * One entry per title; the title, real answer and number of each entry all come from the same
     * index.
     */
    private List<NotDoneEntity> list;
    private AllQEntity allQEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.activity_not_done);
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
        getMenuInflater().inflate(R.menu.not_done, menu);
        return true;
    }

    @Override
    public void initView() {
        gridview = (GridView) this.findViewById(R.id.gridview);

    }

    @Override
    public void initEvent() {
        // Returns the tapped entry's title as "test_id" with RESULT_OK. finish runs even if
        // building the result throws, in which case the caller gets the default RESULT_CANCELED.
        gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent data = new Intent();
                    data.putExtra("test_id", list.get(position).title);
                    NotDoneActivity.this.setResult(RESULT_OK, data);
                } catch (Exception e) {

                }
                finish();

            }
        });
    }

    @Override
    public void initData() {
        try {
            // The instanceof check also rejects a missing extra, since null is never an instance;
            // the list and grid then stay unset.
            allQEntity = (AllQEntity) getIntent().getSerializableExtra("allQEntity");
            if (allQEntity instanceof AllQEntity) {
                list = new ArrayList<NotDoneEntity>();
                // Entries are separated by ",;,", so "a,;,b" gives ["a","b"]. The answers keep
                // trailing empty entries, so "x,;," gives ["x",""].
                String[] title_set = allQEntity.getTitle_set().split(",;,");
                String[] answer_real_set = allQEntity.getAnswer_real_set().split(",;,", -1);
                // The title count drives the loop, so the answer array and the question list need
                // at least as many entries. A shorter one throws an index exception, which is
                // caught below and leaves the grid without an adapter.
                for (int i = 0; i < title_set.length; i++) {
                    NotDoneEntity n = new NotDoneEntity();
                    n.real = answer_real_set[i];
                    n.title = title_set[i];
                    n.tNum = allQEntity.getList().get(i).getTest_num();
                    list.add(n);
                }
                mAdapter = new MyAdapter(this, list);
                gridview.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyAdapter extends BaseListAdapter<NotDoneEntity> {

        public MyAdapter(Context context, List<NotDoneEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell through the holder stored in its tag, and inflates and tags a
            // new cell only when convertView is null.
            GirdHolder holder = null;
            if (convertView == null) {
                convertView = NotDoneActivity.this.mInflater.inflate(R.layout.not_done_gridview_item, null);
                holder = new GirdHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (GirdHolder) convertView.getTag();
            }
            NotDoneEntity n = getList().get(position);
            // The cell shows the question number. Its background is white when the real answer is
            // empty or is the literal text "null", and green otherwise.
            holder.title.setText(n.tNum);
            if (SmartStrUtil.isEmpty(n.real) || "null".equals(n.real)) {
                holder.title.setBackgroundColor(Color.WHITE);
            } else {
                holder.title.setBackgroundColor(NotDoneActivity.this.getResources().getColor(R.color.new_green));
            }

            return convertView;
        }

        private class GirdHolder {
            TextView title;
        }
    }

    /**
     * Package-visible fields, filled directly in initData.
     */
    private class NotDoneEntity {
        String title;
        String real;
        String tNum;
    }
}
