/*
 * Shows a list of exam papers for one subject and, when a paper is tapped, picks how to open it
 * from that subject's state. setData must run before the view is created, because onCreateView
 * builds the adapter from the filtered list that setData stores. A click copies the matching
 * subject's ID and state, plus the paper's name and ID, into fields that doExam and its dialog
 * buttons then read. Papers open through the host activity's startActivityForResult with request
 * code 100, so the result reaches the activity rather than this fragment, and ModelTestActivity
 * reloads its data on RESULT_OK.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.view.QuestionReviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ModelFragment extends Fragment implements IInit {
    private List<ModelFragmentData> list;
    private ListView listview;
    private View view;
    private ListAdapter mAdapter;
    private String subjectName;
    private String subjectID = "";
    private String title = "";
    private String state = "";
    private String mExamType;
    private String mPageID;
    private Activity mActivity = null;


    /**
     * Set in onCreateView to the last fragment whose view was created; it is null until then.
     */
    private static ModelFragment instance = null;

    public static ModelFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cf_model_test, null);
        mActivity = getActivity();
        // initView must come before initEvent and initData, because both use the ListView it looks
        // up.
        initView();
        initEvent();
        initData();
        instance = this;

        return view;
    }

    /**
     * Keeps only the papers whose subject list has an entry named subjectName, and the inner break
     * adds each paper at most once. Example: paper A has subjects X and Y and paper B has only Y;
     * filtering by Y keeps A and B, while filtering by X keeps only A. subjectName must not be
     * null, since equals is called on it. The pageID passed in is later replaced by the clicked
     * paper's ID.
     */
    public void setData(String subjectName, List<ModelFragmentData> list, String ExamType, String pageID) {

        List<ModelFragmentData> templist = new ArrayList<ModelFragmentData>();
        for (int i = 0; i < list.size(); i++) {

            ModelFragmentData m = list.get(i);

            for (int j = 0; j < m.list.size(); j++) {
                if (subjectName.equals(m.list.get(j).subjectName)) {
                    templist.add(m);
                    break;
                }
            }
        }
        // The adapter is built from this same filtered list, so row positions match positions in
        // it, which the click handler relies on.
        this.list = templist;
        this.subjectName = subjectName;
        this.mExamType = ExamType;
        this.mPageID = pageID;

    }

    /**
     * Redraws the rows from the current list. It is only valid after onCreateView, since mAdapter
     * is created in initData.
     */
    public void ReFresh() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void initView() {
        listview = (ListView) view.findViewById(R.id.listview);

    }

    @Override
    public void initEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same filtered list the adapter shows. The loop takes the
                // first subject entry with the fragment's subject name; if none matches, the
                // fields keep their earlier values, which start as empty strings.
                ModelFragmentData m = list.get(position);

                for (int i = 0; i < m.list.size(); i++) {
                    if (subjectName.equals(m.list.get(i).subjectName)) {
                        subjectID = m.list.get(i).subjectID;
                        title = m.pageName;
                        state = m.list.get(i).state;
                        mPageID = m.pageID;
                        break;
                    }
                }

                // For exam type 11 or 13, a paper not yet in state 2 first shows a once-only
                // warning, and doExam runs only if the positive button is pressed; dismissing the
                // dialog opens nothing. Other exam types, and any paper in state 2, go straight to
                // doExam.
                if (mExamType.equals("11") && !state.equals("2")) {

                    AlertDialog.Builder mDialog = new AlertDialog.Builder(mActivity);
                    mDialog.setMessage("本次试卷是购买正版图书的增值服务，限做一次，请不要浪费宝贵的机会哦！");
                    mDialog.setTitle("提示");
                    mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doExam();
                        }
                    });
                    mDialog.create().show();
                } else if (mExamType.equals("13") && !state.equals("2")) {
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(mActivity);
                    mDialog.setMessage("本次试卷限做一次，请不要浪费宝贵的机会哦！");
                    mDialog.setTitle("提示");
                    mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doExam();
                        }
                    });
                    mDialog.create().show();
                } else {
                    doExam();
                }
            }
        });
    }

    /**
     * Chooses by state: 2 shows the already-submitted dialog, 0 shows the unfinished dialog, and
     * any other value, including an empty state, starts the question screen at once with isSubmit
     * 0. Every launch sends subjectID, title, exam_type and pageID from the fields the click
     * handler set.
     */
    private void doExam() {
        if (state.equals("2")) {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mActivity);
            mDialog.setMessage("此试题您已交卷");
            mDialog.setTitle("提示");
            // The redo button is added only for exam types other than 11 and 13, so for those two
            // types a submitted paper can only be reviewed.
            if (!mExamType.equals("11") && !mExamType.equals("13")) {
                mDialog.setPositiveButton("重新作答", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setClass(mActivity, ModelTestQuestionActivity.class);
                        i.putExtra("subjectID", subjectID);
                        i.putExtra("title", title);
                        i.putExtra("exam_type", mExamType);
                        i.putExtra("pageID", mPageID);
                        // A redo sends state 1 instead of the stored state 2, together with
                        // isSubmit 1.
                        i.putExtra("state", "1");
                        i.putExtra("isSubmit", "1");
                        i.putExtra("class", "ModelFragment");
                        mActivity.startActivityForResult(i, 100);
                    }
                });
            }
            mDialog.setNegativeButton("查看试题", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.setClass(mActivity, QuestionReviewActivity.class);
                    i.putExtra("subjectID", subjectID);
                    i.putExtra("title", title);
                    i.putExtra("exam_type", mExamType);
                    i.putExtra("pageID", mPageID);
                    // Review uses the fragment's startActivity without a request code, so
                    // returning from it does not trigger the activity's reload.
                    startActivity(i);
                }
            });
            mDialog.create().show();
        } else if (state.equals("0")) {


            AlertDialog.Builder mDialog = new AlertDialog.Builder(mActivity);
            mDialog.setMessage("您尚未完成此试卷");
            mDialog.setTitle("提示");
            // Both buttons pass the stored state 0 and differ only in isSubmit: 1 for starting
            // over and 0 for continuing.
            mDialog.setPositiveButton("从头开始", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.setClass(mActivity, ModelTestQuestionActivity.class);
                    i.putExtra("subjectID", subjectID);
                    i.putExtra("title", title);
                    i.putExtra("exam_type", mExamType);
                    i.putExtra("pageID", mPageID);
                    i.putExtra("state", state);
                    i.putExtra("isSubmit", "1");
                    i.putExtra("class", "ModelFragment");
                    mActivity.startActivityForResult(i, 100);
                }
            });
            mDialog.setNegativeButton("继续答题", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.setClass(mActivity, ModelTestQuestionActivity.class);
                    i.putExtra("subjectID", subjectID);
                    i.putExtra("title", title);
                    i.putExtra("exam_type", mExamType);
                    i.putExtra("pageID", mPageID);
                    i.putExtra("state", state);
                    i.putExtra("isSubmit", "0");
                    i.putExtra("class", "ModelFragment");
                    mActivity.startActivityForResult(i, 100);
                }
            });
            mDialog.create().show();
        } else {
            Intent i = new Intent();
            i.setClass(mActivity, ModelTestQuestionActivity.class);
            i.putExtra("subjectID", subjectID);
            i.putExtra("title", title);
            i.putExtra("exam_type", mExamType);
            i.putExtra("pageID", mPageID);
            i.putExtra("state", state);
            i.putExtra("isSubmit", "0");
            i.putExtra("class", "ModelFragment");
            mActivity.startActivityForResult(i, 100);
        }

    }

    @Override
    public void initData() {
        // list must already be set by setData, since every row is built from it.
        mAdapter = new ListAdapter(mActivity, list);
        listview.setAdapter(mAdapter);
    }

    private class ListAdapter extends BaseListAdapter<ModelFragmentData> {

        public ListAdapter(Context context, List<ModelFragmentData> list) {
            super(context, list);
        }

        /**
         * Finds the row's entry for the fragment's subject to show its state, score and major
         * name. When no entry matches, the row shows score 0, the default major text and a black
         * title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println("getView " + position + " " + convertView);
            ViewHolder holder;

            String strState = "";
            String strScore = "0";
            String majorm_name = "护士执业";
            ModelFragmentData m = ModelFragment.this.list.get(position);

            for (int i = 0; i < m.list.size(); i++) {
                System.out.println("subjectName " + subjectName + " m.list.get(i).subjectName" + m.list.get(i).subjectName);
                if (subjectName.equals(m.list.get(i).subjectName)) {
                    strState = m.list.get(i).state;
                    strScore = m.list.get(i).score;
                    majorm_name = m.list.get(i).majorm_name;
                    break;
                }
            }
            System.out.println("strState " + strState + " strScore" + strScore);

            // A new row view is inflated once and its child views are cached in the tag; recycled
            // views reuse that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = getmInflater().inflate(R.layout.view_model_test_list_item, null);
                holder = new ViewHolder();
                holder.mainTitle = ((TextView) convertView.findViewById(R.id.mainTitle));
                holder.subTitle = ((TextView) convertView.findViewById(R.id.subTitle));
                holder.score = ((TextView) convertView.findViewById(R.id.score));
                holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
                holder.subMajorm = ((TextView) convertView.findViewById(R.id.subMajorm));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mainTitle.setText(ModelFragment.this.list.get(position).pageName);
            holder.subTitle.setText(subjectName);
            holder.score.setText(strScore);
            holder.subMajorm.setText(majorm_name);
            // The colour is reset to black first because a recycled row may still carry the colour
            // of an earlier state. State 0 then gives purple, 1 red and 2 blue, and any other
            // state stays black.
            holder.mainTitle.setTextColor(Color.BLACK);

            if ("0".equals(strState)) {
                holder.mainTitle.setTextColor(Color.rgb(153, 50, 204));

            }
            if ("1".equals(strState)) {
                holder.mainTitle.setTextColor(Color.RED);
            }
            if ("2".equals(strState)) {
                holder.mainTitle.setTextColor(Color.BLUE);
            }

            return convertView;
        }

        private class ViewHolder {

            private TextView subTitle;
            private TextView mainTitle;
            private ImageView icon;
            private TextView score;
            private TextView subMajorm;
        }
    }

}
