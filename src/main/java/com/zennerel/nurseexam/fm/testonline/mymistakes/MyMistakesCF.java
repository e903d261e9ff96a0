/*
 * Shows the user's wrong-answer groups and opens a redo screen for any group that has questions.
 * onCreateView binds the list, wires the click handler, creates the progress dialog and calls
 * send. send posts the user id through Ion and, on status "1", converts the reply to org.json for
 * setNetData. setNetData turns each row into a mistakeEntity and installs a new MistakeAdapter.
 * Every return from the started screen calls send again, so the counts are refetched.
 */
package com.zennerel.nurseexam.fm.testonline.mymistakes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.mistakes.BYGCActivity;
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
 * 错题列表
 */
public class MyMistakesCF extends Fragment implements IInit {
    private AsyncHttpUtil mAbHttpUtil = null;
    private ProgressDialog progressDialog;

    /**
     * Null until the first successful load; the click handler indexes it by position, so it must
     * be the same list the adapter shows.
     */
    private List<mistakeEntity> listEntitys;
    private View myView;
    private ListView mistakeList;
    private MistakeAdapter adapter;

    /**
     * Captured in onCreateView and used for the dialog, the toasts and the intents, so these work
     * only after the view is created.
     */
    private Activity mActivity = null;

    private static MyMistakesCF instance;

    public static MyMistakesCF getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        instance = this;
        // Order matters below: initData must run before send, because send calls
        // progressDialog.show() and progressDialog is only created in initData.
        myView = inflater.inflate(R.layout.cf_my_mistakes, null);
        initView();
        initEvent();
        initData();
        send();
        return myView;
    }

    @Override
    public void initView() {
        mistakeList = (ListView) myView.findViewById(R.id.myMistakeList);
    }

    @Override
    public void initEvent() {
        mistakeList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The adapter was built from this same list, so position here matches the
                        // tapped row.
                        mistakeEntity me = listEntitys.get(position);
                        // sourcenum is kept as text and parsed only on tap; a row with a count of
                        // 0 does nothing.
                        if (Integer.parseInt(me.sourcenum) > 0) {
                            Intent i = new Intent();
                            i.setClass(mActivity, BYGCActivity.class);
                            i.putExtra("exam_type", me.exam_type);
                            i.putExtra("mode_id", me.mode_id);
                            i.putExtra("class", "MyMistakesCF");
                            // Started from the fragment, so the result is delivered to this
                            // fragment's onActivityResult.
                            startActivityForResult(i, 0);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every return, whatever the request or result code.
        send();
    }

    @Override
    public void initData() {
        mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置数据
     *
     * @param response
     */
    private void setNetData(JSONObject response) {
        // Each response builds a fresh list, so old rows are dropped rather than appended. A
        // missing key in any row throws JSONException, and then neither the list nor the adapter
        // is replaced.
        List<mistakeEntity> rows = new ArrayList<mistakeEntity>();
        mistakeEntity me;
        try {
            // status and msg are read only to require that they exist; if either is missing,
            // JSONException is thrown before any row is parsed.
            response.getString("status");
            response.getString("msg");
            JSONArray jarray = response.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                me = new mistakeEntity();
                // getString also turns a numeric value into text, so a sourcenum of 3 is stored as
                // "3".
                me.exam_type = jarray.getJSONObject(i).getString("exam_type");
                me.sourcename = jarray.getJSONObject(i).getString("sourcename");
                me.sourcenum = jarray.getJSONObject(i).getString("sourcenum");
                me.mode_id = jarray.getJSONObject(i).getString("mode_id");
                me.mode_name = jarray.getJSONObject(i).getString("mode_name");
                rows.add(me);
            }
            listEntitys = rows;
            initTestListData(listEntitys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTestListData(List<mistakeEntity> listEntity) {
        try {
            // Uses the listEntitys field, which setNetData assigned just before this call, so the
            // parameter and the field hold the same list.
            adapter = new MistakeAdapter(getActivity(), listEntitys);
            mistakeList.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * 请求错题列表
     */
    private void send() {
        // Shown before the request starts; the callback dismisses it first, on success and on
        // failure alike.
        progressDialog.show();

        Ion.with(this)
                .load(Tools.getServerUrl() + "/MyErrorInterface/geterrorlist.do")

                .setBodyParameter("userUID", Tools.getUserId(mActivity))

                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                progressDialog.dismiss();

                // A null result means the request failed, and e then carries the cause.
                if (result != null) {
                    System.out.println("result:" + result);
                    try {
                        // The status is compared as text, so a numeric 1 from the server also
                        // matches "1".
                        String status = result.get("status").getAsString();
                        if ("1".equals(status)) {
                            // The Gson tree is serialized and parsed again because setNetData
                            // reads org.json types.
                            JSONObject obj = new JSONObject(result.toString());
                            setNetData(obj);
                        } else {
                            // For any status other than "1", the server's own msg text is shown.
                            Toast.makeText(mActivity, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        });
    }


    private class MistakeAdapter extends BaseListAdapter<mistakeEntity> {
        public MistakeAdapter(Context context, List<mistakeEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A holder is created only when a row is inflated; recycled rows get their views back
            // from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = getmInflater().inflate(
                        R.layout.view_mistakes_list_item, null);
                holder = new ViewHolder();
                holder.sourcename = (TextView) convertView
                        .findViewById(R.id.sourcename);
                holder.mode_name = (TextView) convertView
                        .findViewById(R.id.mode_name);
                holder.sourcenum = (TextView) convertView
                        .findViewById(R.id.sourcenum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            mistakeEntity me = getList().get(position);
            // Names of up to 13 characters are shown whole; longer ones are cut to their first 10
            // characters plus "...", so a 14-character name is displayed as 13 characters.
            if (me.sourcename.length() <= 13) {
                holder.sourcename.setText(me.sourcename);
            } else {
                holder.sourcename.setText(me.sourcename.substring(0, 10) + "...");
            }

            if (me.mode_name.length() <= 13) {
                holder.mode_name.setText(me.mode_name);
            } else {
                holder.mode_name.setText(me.mode_name.substring(0, 10) + "...");
            }
            holder.sourcenum.setText(me.sourcenum);
            return convertView;
        }

        private class ViewHolder {
            private TextView sourcename, mode_name, sourcenum;
        }
    }

    /**
     * Every field keeps the text from the reply unchanged; nothing is converted until the click
     * handler parses sourcenum.
     */
    private class mistakeEntity {
        String exam_type;
        String sourcename;
        String sourcenum;
        String mode_name;
        String mode_id;

    }
}
