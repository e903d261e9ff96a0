/*
 * Lists featured courses and reloads them from the server on every resume. onCreateView runs
 * initView to find the list and build the dialog. It then runs initData to attach a ListAdapter
 * over the shared listEntity, and onResume, which comes later, sends the request. A successful
 * response refills listEntity in place through setNetData. Each row loads its image through
 * Picasso, scaled to the width of its ImageView. Tapping a row opens ShopDetailsActivity with the
 * type and id stored on the row as view tags.
 */
package com.zennerel.nurseexam.fm.shop.fmt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.ShopDetailsActivity;
import com.zennerel.nurseexam.fm.shop.entity.classicEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航 - 精品课程
 */
public class ClassicFragment extends Fragment implements IInit {

    private static ClassicFragment instance = null;

    private Activity mActivity = null;

    /**
     * 网络请求类
     */
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;


    private ListView listview;
    /**
     * The adapter holds this same list, and getView also reads it directly.
     */
    private List<classicEntity> listEntity;
    private ListAdapter mAdapter;
    private View view;

    public static ClassicFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classic, null);
        mActivity = getActivity();

        initView();
        initEvent();
        initData();
        instance = this;
        return view;
    }

    @Override
    public void initView() {

        listview = (ListView) view.findViewById(R.id.listview);
        mAbHttpUtil = AsyncHttpUtil.getInstance();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // Created here and not in onResume, so later reloads refill this one list rather than
        // replacing the adapter.
        listEntity = new ArrayList<classicEntity>();
        mAdapter = new ListAdapter(mActivity, listEntity);
        listview.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs each time the fragment resumes, for example when returning from the details screen,
        // so the list is fetched again every time.
        send();
    }


    /**
     * 网络请求回调函数
     *
     * @param response
     */
    private void setNetData(JSONObject response) {
        try {
            // Cleared before parsing, so a missing or null "data" field leaves the list empty.
            listEntity.clear();
            // If getString then throws for a missing "data" key, the list has already been redrawn
            // as empty.
            mAdapter.notifyDataSetChanged();
            List<classicEntity> jarray = JSON.parseArray(response.getString("data"), classicEntity.class);
            for (int i = 0; jarray != null && i < jarray.size(); i++) {
                classicEntity obj = jarray.get(i);
                listEntity.add(obj);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send() {

        progressDialog.show();

        // With no body set, Ion sends a plain GET to the lesson list endpoint.
        Ion.with(ClassicFragment.this)
                .load(Tools.getServerUrl()+"/phone/buy/getBuyLessonList.do")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {

                progressDialog.dismiss();
                if (result != null) {
                    System.out.println("result:" + result);
                    String status;
                    try {
                        status = result.get("error_code").getAsString();//0失败 ，1成功
                        if ("1".equals(status)) {
                            JSONObject obj = new JSONObject(result.toString());
                            setNetData(obj);
                        } else {
                            Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException parseException) {
                        parseException.printStackTrace();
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
     * 适配器
     *
     */
    private class ListAdapter extends BaseListAdapter<classicEntity> {

        public ListAdapter(Context context, List<classicEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = getmInflater().inflate(
                        R.layout.view_classic_list_item, null);
                holder = new ViewHolder();
                holder.Title = (TextView) convertView.findViewById(R.id.txttitle);
                holder.Price = (TextView) convertView.findViewById(R.id.txtprice);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            classicEntity entity = listEntity.get(position);

            holder.Title.setText(entity.getName());
            holder.Price.setText(entity.getPrice());
            if(!TextUtils.isEmpty(entity.getImg_path())){
                // A final copy of the holder, so the anonymous Transformation can read the icon's
                // width.
                final ViewHolder iconHolder = holder;
                 Transformation transformation = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) { //对图片进行缩放，设置大小
                        // Example: a 400x300 source with an icon 200 px wide gives a ratio of 0.75
                        // and a target size of 200x150.
                        int targetWidth = iconHolder.icon.getWidth();
                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        if (targetWidth == 0 || targetHeight == 0) {
                            // Not laid out yet: the source is kept unscaled.
                            return source;
                        }
                        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                        // Picasso expects a transformation to recycle the source when it returns a
                        // different bitmap; the source is kept when the scaled bitmap is the same
                        // object.
                        if (result != source) {
                            source.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The key is a fixed string and does not change with the measured width.
                        return "transformation" + " desiredWidth";
                    }
                };
                // The image URL is the server base, a slash and the entity's img_path; the
                // placeholder shows while the image loads.
                Picasso.with(mActivity)
                        .load(Tools.getServerUrl()+"/"+entity.getImg_path())
                        .placeholder(R.drawable.ic_tuli1)
                        .transform(transformation)
                        .into(holder.icon);
            }else{
                // Sets the placeholder directly, so a recycled row does not keep the previous
                // row's image.
                holder.icon.setImageResource(R.drawable.ic_tuli1);
            }
            // Type and id are stored on the row, so the single shared listener can read them back
            // on click.
            convertView.setTag(R.id.param_type, entity.getType());
            convertView.setTag(R.id.param_id, entity.getId());

            convertView.setOnClickListener(opListener);

            return convertView;
        }

        /**
         * Shared by all rows; it depends on the tags that getView sets before attaching it.
         */
        private final View.OnClickListener opListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mActivity,
                        ShopDetailsActivity.class);
                // The tags are cast to String, so the entity's type and id values must be strings.
                i.putExtra("param_type", (String)v.getTag(R.id.param_type));
                i.putExtra("param_id", (String)v.getTag(R.id.param_id));
                mActivity.startActivity(i);
            }
        };

        private class ViewHolder {
            public TextView Title,Price;
            public ImageView icon;
        }

    }

}
