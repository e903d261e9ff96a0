/*
 * Shows the user's order list, five orders per page, fetched from the server's order-list endpoint
 * with status "1", with pull-down refresh and automatic load-more through XRefreshView. onResume
 * starts a refresh, whose listener clears the list and requests page 1; each load-more requests
 * the page held in num. send posts the request, and its callback ends the matching XRefreshView
 * state, appends parsed orders through setNetData, or steps num back on failure. Each order row
 * nests a ListGoodsAdapter for its goods, and a tap on an order or on one of its goods opens
 * OrderDetailsActivity with that order's id.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.CustomerFooter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.Adapter.CustomListView;
import com.zennerel.nurseexam.fm.shop.OrderDetailsActivity;
import com.zennerel.nurseexam.fm.shop.entity.orderEntity;
import com.zennerel.nurseexam.fm.shop.entity.orderGoodsEntity;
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

public class MyOrder2Fragment extends Fragment implements IInit {
    private ProgressDialog progressDialog;
    private AsyncHttpUtil mAbHttpUtil;
    private Activity mActivity = null;
    private View view;
    private ListView listview;
    private List<orderEntity> listEntity;
    private ListAdapter mAdapter;
    private LayoutInflater mInflater;
    private XRefreshView xrv_edit;
    private int num=0;
    /**
     * Set at the end of onCreateView, so getInstance returns null until a view has been created
     * once.
     */
    private static MyOrder2Fragment instance;
    public static MyOrder2Fragment getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the container.
        view = inflater.inflate(R.layout.fragment_my_order1, null);
        mActivity = getActivity();
        // The fragment keeps its own inflater taken from the host activity, which must already be
        // attached when onCreateView runs.
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initView must run before initData, because initData uses the list view and refresh view
        // found there.
        initView();
        initEvent();
        initData();

        instance=this;
        return view;
    }
    /**
     * Declared but not read anywhere in this class.
     */
    private static final int REQUEST_CODE = 1000;


    @Override
    public void initView() {
        listview=(ListView)view.findViewById(R.id.listview);
        xrv_edit=(XRefreshView)view.findViewById(R.id.xrv_edit);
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

        // listEntity is the one list the adapter reads, so refresh and load-more change it in
        // place instead of replacing it.
        listEntity = new ArrayList<>();
        mAdapter = new ListAdapter(mActivity, listEntity);
        listview.setAdapter(mAdapter);

        xrv_edit.setAutoRefresh(false);
        xrv_edit.setPullLoadEnable(true);
        xrv_edit.setPinnedTime(100);
        // With auto load-more on, reaching the end of the list triggers onLoadMore without the
        // user pulling up.
        xrv_edit.setAutoLoadMore(true);
        xrv_edit.setCustomFooterView(new CustomerFooter(mActivity));
        xrv_edit.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                // Page numbering starts at 1; after this block num is 2, so the first load-more
                // asks for page 2.
                num = 1;
                listEntity.clear();
                // Clearing before the request empties the screen at once; results for page 1 are
                // appended when the callback arrives.
                mAdapter.notifyDataSetChanged();
                send(String.format("%d", num),WHAT_DID_REFRESH);
                num++;

            }

            @Override
            public void onLoadMore(boolean isSlience) {
                // The page number advances as soon as the request is sent, and goes back if the
                // page does not arrive.
                send(String.format("%d", num),WHAT_DID_MORE);
                num++;

            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from OrderDetailsActivity reloads the list from
        // page 1 through onRefresh.
        xrv_edit.startRefresh(); //自动刷新
        super.onResume();
    }



    /**
     * Passed to send so the callback knows which XRefreshView state to stop.
     */
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;

    /**
     * Parses the "data" field as a JSON array of orderEntity with fastjson and appends each order.
     * Nothing is removed here, which is what lets load-more pages accumulate. A null array adds
     * nothing, and a missing "data" field ends in the JSONException branch without changing the
     * list.
     */
    private void setNetData(JSONObject response)  {
        try {
            List<orderEntity> jarray = JSON.parseArray(response.getString("data"),orderEntity.class);
            for(int i = 0; jarray != null && i<jarray.size();i++){

                orderEntity entity=jarray.get(i);

                listEntity.add(entity);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * pagenum is already a decimal string; page_size is fixed at "5", so page 3 covers orders 11
     * to 15.
     */
    private void send(String pagenum,final int pagetype) {
        progressDialog.show();
        String url=Tools.getServerUrl()+"/phone/order/list.do";
        Ion.with(this)
                .load(url)
                .setBodyParameter("page_num", pagenum)
                .setBodyParameter("page_size", "5")
                .setBodyParameter("status","1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override

                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before anything else, so the dialog closes on success, server
                        // error and network failure alike.
                        progressDialog.dismiss();
                        // pagetype decides whether the pull-down state or the load-more state of
                        // XRefreshView is ended, whatever the answer.
                        if(pagetype==WHAT_DID_REFRESH){
                            xrv_edit.stopRefresh();
                        }else if(pagetype==WHAT_DID_MORE){

                            xrv_edit.stopLoadMore();
                        }
                        // Ion hands a null result when the request fails, with the cause in e.
                        if (result != null) {

                            System.out.println("result:"+result);//调试用
                            try {
                                String status=result.get("error_code").getAsString();
                                // An error_code of "1" marks success.
                                if("1".equals(status)){
                                    // The Gson JsonObject is converted to org.json so setNetData
                                    // can read "data" as a string.
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                }else{
                                    // Undoes the increment made when the request was sent, so the
                                    // next load-more asks for the same page again. Example:
                                    // load-more sends page 3 and num becomes 4; on failure num
                                    // returns to 3.
                                    num--;
                                    Toast.makeText(mActivity, result.get("error_msg").getAsString(),Toast.LENGTH_SHORT).show();

                                }

                            }catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            num--;
                            Toast.makeText(mActivity, "网络连接失败",Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Adapter for order rows; it reads listEntity directly for the row data.
     */
    private class ListAdapter extends BaseListAdapter<orderEntity> {
        private Context context;
        public ListAdapter(Context context,
                           List<orderEntity> list) {
            super(context, list);
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {

                // Rows are inflated only when there is no recycled view; the holder stored as the
                // view's tag avoids repeated findViewById calls.
                convertView = getmInflater().inflate(R.layout.view_ordergroup_list_item, null);
                holder = new ViewHolder();

                holder.Date = (TextView) convertView.findViewById(R.id.txtdate);

                holder.Amount = (TextView) convertView.findViewById(R.id.txtamount);
                holder.Price = (TextView) convertView.findViewById(R.id.txtgoods_price);
                holder.Express = (TextView) convertView.findViewById(R.id.txtexpress_price);
                holder.lay = (LinearLayout) convertView.findViewById(R.id.layexpress_price);
                holder.list = (CustomListView) convertView.findViewById(R.id.listview);

                holder.btndelete=(TextView)convertView.findViewById(R.id.btndelete);
                holder.btnpay=(TextView)convertView.findViewById(R.id.btnpay);
                holder.btncancel=(TextView)convertView.findViewById(R.id.btncancel);
                holder.layoper=(LinearLayout)convertView.findViewById(R.id.layoper);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            orderEntity entity=listEntity.get(position);
            holder.Date.setText(entity.getIn_trade_no());
            holder.Amount.setText(entity.getAmount());
            holder.Price.setText(entity.getTotal());
            // A new goods adapter is built on every bind, because a recycled row may previously
            // have shown another order's goods.
            holder.list.setAdapter(new ListGoodsAdapter( context,entity.getGoods(),entity.getIdx_order_id()));

            // The express-fee row shows only for a non-empty value greater than zero. "0" hides it
            // and "8.5" shows it.
            if(!TextUtils.isEmpty(entity.getExpress_price())&&Double.parseDouble(entity.getExpress_price())>0) {
                holder.lay.setVisibility(View.VISIBLE);
                holder.Express.setText(entity.getExpress_price());

            }else{
                holder.lay.setVisibility(View.GONE);
            }
            // The operation bar with delete, pay and cancel stays hidden for every row in this
            // list.
            holder.layoper.setVisibility(View.GONE);
            // Stored under the R.id.param_id key, which keeps it separate from the untagged holder
            // set above.
            convertView.setTag(R.id.param_id, entity.getIdx_order_id());
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        /**
         * One listener serves every row; the order id comes from the tapped view's keyed tag.
         */
        private final View.OnClickListener opListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(mActivity, OrderDetailsActivity.class);
                i.putExtra("param_id",(String)view.getTag(R.id.param_id));
                mActivity.startActivity(i);
            }
        };

        private class ViewHolder {

            TextView Date;
            TextView Amount;
            TextView Price;
            TextView Express;

            TextView btndelete;
            TextView btnpay;
            TextView btncancel;
            CustomListView list;
            LinearLayout layoper;
            LinearLayout lay;
        }
    }


    /**
     * 订单商品适配器
     *
     */
    private class ListGoodsAdapter extends BaseListAdapter<orderGoodsEntity> {
        /**
         * Goods of a single order; the same order id is applied to every goods row.
         */
        List<orderGoodsEntity> list;
        String Idx_order_id;
        public ListGoodsAdapter(Context context, List<orderGoodsEntity> list,
                                String Idx_order_id) {
            super(context,list);
            this.list=list;
            this.Idx_order_id=Idx_order_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getmInflater().inflate(R.layout.view_orderitme_list_item, null);
                holder = new ViewHolder();
                holder.Name = (TextView) convertView.findViewById(R.id.txtname);
                holder.Price = (TextView) convertView.findViewById(R.id.txtprice);
                holder.Amount = (TextView) convertView.findViewById(R.id.txtamount);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final orderGoodsEntity entity=list.get(position);
            holder.Name.setText(entity.getName());
            holder.Amount.setText(entity.getBuy_num());
            holder.Price.setText(entity.getPrice());
            // When there is no image path, the placeholder drawable is set directly so a recycled
            // row never keeps an old picture.
            if(!TextUtils.isEmpty(entity.getImg_path())) {
                ViewHolder holder1=holder;
                Transformation transformation = new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Scales the downloaded bitmap to the icon's current width while keeping
                        // the aspect ratio. For example, a 400x300 source and a 200-pixel icon
                        // give 200x150.
                        int targetWidth = holder1.icon.getWidth();

                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        // When the icon has not been laid out yet, its width is 0, so the height
                        // is 0 as well and the source bitmap is returned unscaled.
                        if (targetWidth > 1 || targetHeight > 1) {
                            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                            if (result != source) {
                                // Same bitmap is returned if sizes are the same
                                source.recycle();
                            }
                            return result;
                        } else {
                            return source;
                        }

                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to tell transformed results apart in its cache.
                        return "transformation" + " desiredWidth";
                    }
                };
                // The image URL is the server root joined to the relative image path, and the
                // placeholder shows while the image loads.
                Picasso.with(mActivity)
                        .load(Tools.getServerUrl() + "/" + entity.getImg_path())
                        .placeholder(R.drawable.ic_tuli1)
                        .transform(transformation)
                        .into(holder.icon);
            }else{
                holder.icon.setImageResource(R.drawable.ic_tuli1);

            }
            // Taps on a goods row open the same order details as taps on the order row that
            // contains it.
            convertView.setTag(R.id.param_id, Idx_order_id);
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private final View.OnClickListener opListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has only a default branch, so every click opens the details screen.
                switch (view.getId()) {

                    default:
                        Intent i = new Intent();
                        i.setClass(mActivity, OrderDetailsActivity.class);
                        i.putExtra("param_id",(String)view.getTag(R.id.param_id));
                        mActivity.startActivity(i);
                }
            }
        };
        private class ViewHolder {

            TextView Name;
            TextView Amount;
            TextView Price;
           ImageView icon;

        }
    }


}
