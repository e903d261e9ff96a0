/*
 * Fetches the rankings for the user id returned by Tools.getUserId and lists them. onCreateView
 * wires up the views and helpers, then send posts the user id. When the reply has status "1", it
 * is converted to an org.json object. setNetData turns each element of its data array into a
 * rankingEntity appended to listEntity, and initRankListData binds that list to the ListView
 * through ListAdapter. listEntity is shared between setNetData and the adapter, which reads rows
 * straight from it. Failures show up as toasts or printed stack traces.
 */
package com.zennerel.nurseexam.fm.testonline.ranking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.ranking.data.rankingEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排名展示.
 */
public class RankingCF extends Fragment implements IInit {
    /**
     * Taken from getActivity in onCreateView. It is the Context for the progress dialog, the
     * toasts, the user id lookup and the adapter.
     */
    private Activity mActivity = null;
    private View myView;
    private AsyncHttpUtil mAbHttpUtil = null;
    private MyAdapterA myAdapterA;
    private MyAdapterB myAdapterB;
    private ListAdapter mAdapter;
    /**
     * Holds the rows parsed from the server reply. initData creates it empty and setNetData
     * appends to it; nothing in this class clears it, so each parsed reply would be added after
     * earlier rows.
     */
    private List<rankingEntity> listEntity;
    private ListView listview;
    private ImageButton mBtnZYSW, mBtnSJNL;
    private ProgressDialog progressDialog;

    public RankingCF() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity must be set before initData runs, because initData builds the ProgressDialog
        // from it.
        mActivity = getActivity();
        myView = inflater.inflate(R.layout.cf_ranking_test, null);
        initView();
        initEvent();
        initData();
        // send runs last because it shows the dialog created in initData, and its reply is bound
        // to the ListView found in initView.
        send();
        return myView;
    }

    @Override
    public void initView() {
        listview = (ListView) myView.findViewById(R.id.listview);
    }

    private void AdapterReload(int nType) {

    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        listEntity = new ArrayList<rankingEntity>();
        mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Expects an object whose data array holds items with string fields exam_type, exam_name,
     * score, class_rank, school_rank and subject. A missing array or key throws JSONException,
     * which is only printed. Items parsed before the failure stay in listEntity, but the adapter
     * is never set, so nothing is shown.
     */
    private void setNetData(JSONObject response) {
        JSONArray jarray;
        try {
            jarray = response.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                rankingEntity r = new rankingEntity();
                r.setExam_type(jarray.getJSONObject(i).getString("exam_type"));
                r.setExam_name(jarray.getJSONObject(i).getString("exam_name"));
                r.setScore(jarray.getJSONObject(i).getString("score"));
                r.setClass_rank(jarray.getJSONObject(i).getString("class_rank"));
                r.setSchool_rank(jarray.getJSONObject(i).getString("school_rank"));
                r.setSubject(jarray.getJSONObject(i).getString("subject"));
                listEntity.add(r);
            }


            // Binding happens once, after the whole array is read. An empty data array still
            // installs an adapter, which shows zero rows.
            initRankListData(listEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills view_rank_list_tiem_b rows with the exam name, class rank and school rank of each
     * entity, taken from the adapter's own list.
     */
    private class MyAdapterB extends BaseListAdapter<rankingEntity> {
        public MyAdapterB(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GirdHolder holder = null;
            // A new row is inflated and its TextViews are cached in a holder stored on the tag. A
            // recycled row just returns that holder, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = getmInflater()
                        .inflate(R.layout.view_rank_list_tiem_b, null);
                holder = new GirdHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.classRank = (TextView) convertView
                        .findViewById(R.id.classRank);
                holder.rank = (TextView) convertView
                        .findViewById(R.id.rank);

                convertView.setTag(holder);
            } else {
                holder = (GirdHolder) convertView.getTag();
            }

            holder.title
                    .setText(String.valueOf(getList()
                            .get(position).getExam_name()));
            holder.classRank
                    .setText(String.valueOf(getList()
                            .get(position).getClass_rank()));
            holder.rank
                    .setText(String.valueOf(getList()
                            .get(position).getSchool_rank()));
            return convertView;
        }

        private class GirdHolder {
            TextView title;
            TextView classRank;
            TextView rank;
        }
    }

    /**
     * Uses the same holder and recycling pattern as MyAdapterB, but writes only the exam name and
     * score into view_rank_list_tiem_a rows.
     */
    private class MyAdapterA extends BaseListAdapter<rankingEntity> {

        public MyAdapterA(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GirdHolder holder = null;
            if (convertView == null) {
                convertView = getmInflater()
                        .inflate(R.layout.view_rank_list_tiem_a, null);
                holder = new GirdHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.mark = (TextView) convertView
                        .findViewById(R.id.mark);

                convertView.setTag(holder);
            } else {
                holder = (GirdHolder) convertView.getTag();
            }

            holder.title
                    .setText(String.valueOf(getList()
                            .get(position).getExam_name()));
            holder.mark
                    .setText(String.valueOf(getList()
                            .get(position).getScore()));
            return convertView;
        }

        private class GirdHolder {
            TextView title;
            TextView mark;
        }
    }

    /**
     * The parameter shadows the field; for the call from setNetData, both refer to the same list.
     */
    private void initRankListData(List<rankingEntity> listEntity) {

        mAdapter = new ListAdapter(mActivity, listEntity);
        listview.setAdapter(mAdapter);
        mAbHttpUtil = AsyncHttpUtil.getInstance();
    }

    /**
     * Posts userUID as a form body parameter to the ranking list endpoint. The progress dialog
     * shown here is dismissed first in the callback, whatever the outcome.
     */
    private void send() {
        progressDialog.show();
        Ion.with(this)
                .load(Tools.getServerUrl()+"/phone_my_ranking/list.do")
                .setBodyParameter("userUID", Tools.getUserId(mActivity))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        // A null result means the request or the JSON parsing failed. e carries
                        // the cause and is printed after the 网络连接失败 toast.
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("status")
                                        .getAsString();
                                // Only status "1" counts as success; any other status shows the
                                // server's msg text as a toast.
                                if ("1".equals(status)) {
                                    // Re-serializing the Gson object lets setNetData read it with
                                    // org.json. A parse error here lands in the JSONException
                                    // catch below.
                                    JSONObject obj = new JSONObject(result
                                            .toString());
                                    setNetData(obj);
                                } else {
                                    Toast.makeText(mActivity, result.get("msg")
                                            .getAsString(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();

                            }
                        } else {
                            Toast.makeText(mActivity, "网络连接失败",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fills view_ranking_list_item rows with a labelled exam name, the exam type, the score with a
     * 分 suffix, the class rank and the school rank.
     */
    private class ListAdapter extends BaseListAdapter<rankingEntity> {

        public ListAdapter(Context context, List<rankingEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getmInflater().inflate(R.layout.view_ranking_list_item, null);
                holder = new ViewHolder();
                holder.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
                holder.exam_type = (TextView) convertView.findViewById(R.id.exam_type);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.class_rank = (TextView) convertView.findViewById(R.id.class_rank);
                holder.school_rank = (TextView) convertView.findViewById(R.id.school_rank);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are read from the fragment's listEntity field rather than getList().
            // initRankListData passes that same list to the constructor, so positions match. For
            // example, a score of "85" shows as "85分", and an exam named X shows as 试卷名称：X.
            holder.exam_name.setText(String.valueOf("试卷名称：" + listEntity.get(position).getExam_name()));
            holder.exam_type.setText(String.valueOf(listEntity.get(position).getExam_type()));
            holder.score.setText(String.valueOf(listEntity.get(position).getScore() + "分"));
            holder.class_rank.setText(String.valueOf(listEntity.get(position).getClass_rank()));
            holder.school_rank.setText(String.valueOf(listEntity.get(position).getSchool_rank()));
            // The colour is set on every bind, so recycled rows always show the name in black.
            holder.exam_name.setTextColor(Color.BLACK);

            return convertView;
        }

        private class ViewHolder {
            TextView exam_name;
            TextView exam_type;
            TextView score;
            TextView class_rank;
            TextView school_rank;
            ImageView icon;
        }
    }

}
