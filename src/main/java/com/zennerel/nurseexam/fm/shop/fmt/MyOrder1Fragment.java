/*
 * Shows the signed-in user's order list as pull-to-refresh pages, each order with its goods, and
 * lets the user delete, cancel or repay an order. Paging requests go through send, whose callback
 * appends parsed orders to listEntity, the list the outer ListAdapter reads; num holds the next
 * page number across calls. Button clicks inside rows post a Message to UIHandler, which calls
 * deleteOrder or againBuy; againBuy opens the payment screen, and a matching result in
 * onActivityResult reloads the list and repeats the login so parseResources can refill the AppUser
 * resources. All four network calls share one ProgressDialog.
 */
package com.zennerel.nurseexam.fm.shop.fmt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.shop.Adapter.CustomListView;
import com.zennerel.nurseexam.fm.shop.OrderDetailsActivity;
import com.zennerel.nurseexam.fm.shop.entity.orderEntity;
import com.zennerel.nurseexam.fm.shop.entity.orderGoodsEntity;
import com.general.tools.payhelper.activity.PaySelectActivity;
import com.general.tools.payhelper.bean.PayInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.smart.http.AsyncHttpUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder1Fragment extends Fragment implements IInit {
    private Activity mActivity = null;
    /**
     * Request code that links the startActivityForResult call in againBuy to the check in
     * onActivityResult; both must use this same value.
     */
    private static final int REQUEST_CODE = 1000;
    private LayoutInflater mInflater;
    private ListAdapter mAdapter;
    private View view;
    private AsyncHttpUtil mAbHttpUtil;
    private ProgressDialog progressDialog;
    private List<orderEntity> listEntity;
    private XRefreshView xrv_edit;
    private ListView listview;
    /**
     * Page number the next send will ask for. onRefresh resets it to 1 and each send moves it one
     * ahead, while a failed request moves it back.
     */
    private int num = 0;
    /**
     * Each constant has two roles: it is the pagetype argument of send, choosing stopRefresh or
     * stopLoadMore, and it is the message code UIHandler switches on, choosing deleteOrder or
     * againBuy.
     */
    private static final int WHAT_DID_REFRESH = 1; //删除订单
    private static final int WHAT_DID_MORE = 2;    //重新付款
    /**
     * Static reference to the most recently created view of this fragment; getInstance returns
     * null until onCreateView has run once.
     */
    private static MyOrder1Fragment instance;
    public static MyOrder1Fragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_my_order1 are not
        // applied against the container.
        view = inflater.inflate(R.layout.fragment_my_order1, null);

        mActivity = getActivity();
        mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initView must run before initData, since initData uses listview and xrv_edit, which
        // initView looks up; instance is published only after all three steps have run.
        initView();
        initEvent();
        initData();
        instance=this;
        return view;
    }

    @Override
    public void initView() {
        listview = (ListView) view.findViewById(R.id.listview);
        xrv_edit = (XRefreshView) view.findViewById(R.id.xrv_edit);
        mAbHttpUtil = AsyncHttpUtil.getInstance();
        // One dialog is shared by send, deleteOrder, againBuy and login1; each shows it before its
        // request and dismisses it first thing in its callback.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // The same list object is handed to ListAdapter and filled by setNetData, so
        // notifyDataSetChanged after a change is enough to redraw the rows.
        listEntity = new ArrayList<>();
        mAdapter = new ListAdapter(mActivity, listEntity);
        listview.setAdapter(mAdapter);
        // 数据初始化
        xrv_edit.setAutoRefresh(false);
        xrv_edit.setPullLoadEnable(true);
        xrv_edit.setPinnedTime(100);
        xrv_edit.setAutoLoadMore(true);
        xrv_edit.setCustomFooterView(new CustomerFooter(mActivity));
        // Refresh and load-more both page through the same order endpoint; only the page number
        // and the stop call made afterwards differ.
        xrv_edit.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again at page 1: rows are cleared at once, page "1" is requested,
                // and num becomes 2 so the next load-more asks for page "2".
                num = 1;
                listEntity.clear();
                mAdapter.notifyDataSetChanged();
                send(String.format("%d", num), WHAT_DID_REFRESH);
                num++;
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                // Requests the page in num and then advances it, so three load-mores after a
                // refresh ask for pages 2, 3 and 4 unless a failure steps num back.
                send(String.format("%d", num), WHAT_DID_MORE);
                num++;
            }
        });
    }
    @Override
    public void onResume() {
        // Auto-refresh is turned off in initData, so this call starts the refresh each time the
        // fragment resumes, which reaches onRefresh and reloads page 1.
        xrv_edit.startRefresh();
        super.onResume();
    }
    /**
     * Appends the orders from a successful page to listEntity and redraws; it never clears, so
     * earlier pages stay above the new ones.
     */
    private void setNetData(JSONObject response) {
        try {
            // fastjson turns the "data" field into orderEntity objects; a null result adds
            // nothing, and a missing "data" key throws JSONException, which is printed and leaves
            // the list as it was.
            List<orderEntity> jarray = JSON.parseArray(response.getString("data"), orderEntity.class);
            for (int i = 0; jarray != null && i < jarray.size(); i++) {
                orderEntity obj = jarray.get(i);
                listEntity.add(obj);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the goods inside one order; it keeps the order id so a tap on any goods row
     * opens that order's details.
     */
    private class ListGoodsAdapter extends BaseListAdapter<orderGoodsEntity> {
        String Idx_order_id;
        List<orderGoodsEntity> list;
        public ListGoodsAdapter(Context context,
                                List<orderGoodsEntity> list,String Idx_order_id) {
            super(context, list);
            this.list = list;
            this.Idx_order_id = Idx_order_id;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // 配置显示数据
            final ViewHolder holder;
            // ViewHolder pattern: views are looked up once when a row is inflated and kept in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getmInflater().inflate(
                        R.layout.view_orderitme_list_item, null);
                holder = new ViewHolder();
                holder.Name = (TextView) convertView.findViewById(R.id.txtname);
                holder.Price = (TextView) convertView
                        .findViewById(R.id.txtprice);
                holder.Amount = (TextView) convertView
                        .findViewById(R.id.txtamount);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads from the list passed to the constructor, which is the goods list of the parent
            // orderEntity.
            final orderGoodsEntity entity = list.get(position);
            holder.Name.setText(entity.getName());
            holder.Amount.setText(entity.getBuy_num());
            holder.Price.setText(entity.getPrice());
            if (!TextUtils.isEmpty(entity.getImg_path())) {
                // Scales the loaded image to the icon's current width while keeping its aspect
                // ratio; for example a 200x100 source and an 80-pixel-wide icon give 0.5 as the
                // ratio and an 80x40 result.
                Transformation transformation = new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        int targetWidth = holder.icon.getWidth();

                        double aspectRatio = (double) source.getHeight()
                                / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        // When the icon has not been laid out yet its width is 0, so both sizes
                        // are 0 and the source is returned unscaled rather than asking for a
                        // zero-sized bitmap.
                        if (targetWidth > 1 || targetHeight > 1) {
                            Bitmap result = Bitmap.createScaledBitmap(source,
                                    targetWidth, targetHeight, false);
                            if (result != source) {
                                // Same bitmap is returned if sizes are the
                                // same
                                source.recycle();
                            }
                            return result;
                        } else {
                            return source;
                        }
                    }

                    @Override
                    public String key() {
                        // Picasso uses this string in its cache key for transformed images; it is
                        // a constant, so it does not change with the icon width.
                        return "transformation" + " desiredWidth";
                    }
                };
                // Image paths from the server are relative, so the server base URL and a slash are
                // put in front; the placeholder shows while loading.
                Picasso.with(mActivity)
                        .load(Tools.getServerUrl() + "/" + entity.getImg_path())
                        .placeholder(R.drawable.ic_tuli1).transform(transformation)
                        .into(holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.ic_tuli1);
            }

            // Every goods row of an order carries the parent order id under R.id.param_id, which
            // opListener reads back when the row is tapped.
            convertView.setTag(R.id.param_id, Idx_order_id);
            convertView.setOnClickListener(opListener);
            return convertView;
        }
        private final View.OnClickListener opListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(mActivity, OrderDetailsActivity.class);
                i.putExtra("param_id", (String) view.getTag(R.id.param_id));
                mActivity.startActivity(i);
            }
        };
        private class ViewHolder {
            // 文本属性
            TextView Name;
            TextView Price;
            TextView Amount;
            ImageView icon;
        }
    }

    /**
     * Adapter for the order rows; each row shows the order totals, a nested goods list and the
     * buttons allowed by the order's status.
     */
    private class ListAdapter extends BaseListAdapter<orderEntity> {

        private Context context;

        public ListAdapter(Context context, List<orderEntity> list) {
            super(context, list);
            this.context = context;
        }
        /**
         * Opens OrderDetailsActivity with the order id stored in the tapped row's param_id tag.
         */
        private final View.OnClickListener opListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(mActivity, OrderDetailsActivity.class);
                i.putExtra("param_id", (String) view.getTag(R.id.param_id));
                mActivity.startActivity(i);
            }
        };

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // 配置显示数据
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getmInflater().inflate(
                        R.layout.view_ordergroup_list_item, null);
                holder = new ViewHolder();
                holder.Date = (TextView) convertView.findViewById(R.id.txtdate);
                holder.Amount = (TextView) convertView
                        .findViewById(R.id.txtamount);
                holder.Price = (TextView) convertView
                        .findViewById(R.id.txtgoods_price);
                holder.Express = (TextView) convertView.findViewById(R.id.txtexpress_price);
                holder.lay = (LinearLayout)convertView.findViewById(R.id.layexpress_price);
                holder.list = (CustomListView) convertView
                        .findViewById(R.id.listview);
                holder.btndelete = (TextView) convertView
                        .findViewById(R.id.btndelete);
                holder.btnpay = (TextView) convertView.findViewById(R.id.btnpay);
                holder.btncancel = (TextView) convertView
                        .findViewById(R.id.btncancel);
                holder.layoper = (LinearLayout) convertView
                        .findViewById(R.id.layoper);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the fragment's listEntity directly; it is the same list passed to the base
            // adapter in initData.
            final orderEntity entity = listEntity.get(position);
            holder.Date.setText(entity.getIn_trade_no());
            holder.Amount.setText(entity.getAmount());
            holder.Price.setText(entity.getTotal());
            // A fresh goods adapter is made on every bind, so a recycled row never keeps the goods
            // of the order it showed before.
            holder.list.setAdapter(new ListGoodsAdapter(context, entity
                    .getGoods(), entity.getIdx_order_id()));
            // The express fee row shows only for a non-empty value above zero: "8.00" shows it,
            // while "" or "0" hide it.
            if (!TextUtils.isEmpty(entity.getExpress_price()) && Double.parseDouble(entity.getExpress_price()) > 0){
                holder.lay.setVisibility(View.VISIBLE);
                holder.Express.setText(entity.getExpress_price());
            }else
                holder.lay.setVisibility(View.GONE);
            // Status "0" shows delete and pay, status "3" shows only cancel. Each button's
            // visibility is set in both branches because rows are recycled and may still hold the
            // settings of another order.
            if (entity.getStatus().equals("0")) {
                holder.btndelete.setVisibility(View.VISIBLE);
                holder.btnpay.setVisibility(View.VISIBLE);
                holder.btncancel.setVisibility(View.GONE);
                holder.layoper.setVisibility(View.VISIBLE);
            } else if (entity.getStatus().equals("3")) {
                holder.btndelete.setVisibility(View.GONE);
                holder.btnpay.setVisibility(View.GONE);
                holder.btncancel.setVisibility(View.VISIBLE);
                holder.layoper.setVisibility(View.VISIBLE);
            } else {
                // Any other status hides the whole operation bar and leaves the individual buttons
                // as they were.
                holder.layoper.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind and capture this row's final entity, so a
            // recycled row never acts on an earlier order.
            holder.btndelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("idx_order_id", entity.getIdx_order_id());
                        Message msg = UIHandler.obtainMessage(WHAT_DID_REFRESH);
                        msg.obj = jsonobj;
                        msg.sendToTarget();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancel posts the same message code as delete, so both buttons end in deleteOrder
            // with this order's id.
            holder.btncancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("idx_order_id", entity.getIdx_order_id());
                        Message msg = UIHandler.obtainMessage(WHAT_DID_REFRESH);
                        msg.obj = jsonobj;
                        msg.sendToTarget();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Pay posts WHAT_DID_MORE, which UIHandler routes to againBuy.
            holder.btnpay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("idx_order_id", entity.getIdx_order_id());
                        Message msg = UIHandler.obtainMessage(WHAT_DID_MORE);
                        msg.obj = jsonobj;
                        msg.sendToTarget();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The whole order row opens the details screen, the same as the goods rows nested
            // inside it.
            convertView.setTag(R.id.param_id, entity.getIdx_order_id());
            convertView.setOnClickListener(opListener);
            return convertView;
        }

        private class ViewHolder {
            // 文本属性
            TextView Date;
            TextView Amount;
            TextView Price;
            TextView Express;
            CustomListView list;
            TextView btndelete;
            TextView btnpay;
            TextView btncancel;
            LinearLayout lay;
            LinearLayout layoper;
        }
    }

    /**
     * Receives the button messages posted from ListAdapter and starts the matching request; a
     * Handler built without a Looper argument runs on the looper of the thread that creates the
     * fragment.
     */
    private Handler UIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == WHAT_DID_REFRESH) {
                    JSONObject jsonobj = (JSONObject) msg.obj;
                    // Each message carries a JSONObject holding only idx_order_id, built by the
                    // click listener that posted it.
                    String idx_order_id = jsonobj.get("idx_order_id")
                            .toString();
                    deleteOrder(idx_order_id);

                } else if (msg.what == WHAT_DID_MORE) {
                    JSONObject jsonobj = (JSONObject) msg.obj;
                    String idx_order_id = jsonobj.get("idx_order_id")
                            .toString();
                    againBuy(idx_order_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads one page of five orders with the status filter "0" and appends it through setNetData;
     * pagetype tells the callback which XRefreshView state to end.
     */
    private void send(String pagenum,final int pagetype) {
        progressDialog.show();
        // Ion.with(this) ties the request to this fragment.
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phone/order/list.do")
                .setBodyParameter("page_num", pagenum)
                .setBodyParameter("page_size", "5")
                .setBodyParameter("status", "0")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        // The refresh or load-more indicator is stopped before the result is
                        // checked, so it also ends on a failure.
                        if (pagetype == WHAT_DID_REFRESH)
                            xrv_edit.stopRefresh();
                        else if (pagetype == WHAT_DID_MORE)
                            xrv_edit.stopLoadMore();
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("error_code")
                                        .getAsString();
                                // An error_code of "1" marks success; the Gson object is turned
                                // into text and parsed again as org.json so setNetData can read
                                // it.
                                if ("1".equals(status)) {
                                    JSONObject obj = new JSONObject(result.toString());
                                    setNetData(obj);
                                } else {
                                    // Steps num back so the next load-more asks for the same page
                                    // again; after a failed refresh num returns to 1.
                                    num--;
                                    Toast.makeText(mActivity,
                                            result.get("error_msg").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // A null result means the request itself failed; num is stepped back
                            // the same way, and e holds the cause printed below.
                            num--;
                            Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        }
                    }

                });
    }
    /**
     * Sends the delete request for one order; on success it reloads the list from page 1 instead
     * of removing the row locally.
     */
    private void deleteOrder(String idx_order_id) {
        progressDialog.show();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phone/order/deleteOrder.do")
                .setBodyParameter("idx_order_id", idx_order_id)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    System.out.println("result:" + result);
                    try {
                        String status = result.get("error_code")
                                .getAsString();
                        if ("1".equals(status)) {
                            // startRefresh goes through onRefresh, which clears listEntity and
                            // asks for page 1 again.
                            xrv_edit.startRefresh();
                        } else {
                            Toast.makeText(mActivity,
                                    result.get("error_msg").getAsString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e1) {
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
     * Asks the server to prepare payment for an existing order and, on success, opens
     * PaySelectActivity with a PayInfo built from the reply.
     */
    private void againBuy(String idx_order_id) {
        progressDialog.show();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/phone/order/againBuy.do")
                .setBodyParameter("idx_order_id", idx_order_id)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                progressDialog.dismiss();
                if (result != null) {
                    // the response carries the signing key, so it is not logged
                    try {
                        String status = result.get("error_code")
                                .getAsString();
                        if ("1".equals(status)) {
                            String data = result.get("data").toString();
                            // The "data" field is serialised to text and parsed again with
                            // fastjson so its fields can be read as strings.
                            com.alibaba.fastjson.JSONObject obj   = JSON.parseObject(data);
                            PayInfo payInfo = new PayInfo();
                            payInfo.setApp_id("YOUR_PAY_APP_ID");
                            payInfo.setRsa_private(obj.getString("poiyyuj"));
                            // return_url in the reply is relative and gets the server base URL in
                            // front of it.
                            payInfo.setNotify_url(Tools.getServerUrl()+ obj.getString("return_url"));
                            payInfo.setBody(obj.getString("order_name"));
                            payInfo.setSubject(obj.getString("order_name"));
                            payInfo.setOut_trade_no(obj.getString("in_trade_no"));
                            payInfo.setTotal_amount(obj.getString("total"));
                            payInfo.setOrder_id(obj.getString("idx_order_id"));
                            payInfo.setType("01");
                            Intent i = new Intent();
                            i.setClass(mActivity, PaySelectActivity.class);
                            i.putExtra("PAY_INFO", payInfo);

                            // Started from the fragment so the result comes back to this
                            // fragment's onActivityResult under REQUEST_CODE.
                            startActivityForResult(i, REQUEST_CODE);
                        } else {
                            Toast.makeText(mActivity,
                                    result.get("error_msg").getAsString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e1) {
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
     * onActivityResult 获得支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on REQUEST_CODE with result code 1001 and a resultStatus of "9000"; any other
        // outcome leaves the list and the session as they are.
        if (requestCode == REQUEST_CODE && resultCode == 1001) {
            String result_value = data.getStringExtra("resultStatus");

            if (!TextUtils.isEmpty(result_value) && result_value.equals("9000")) {
                // Reads the stored values "un" and "pw" from the "login" preferences, each
                // defaulting to an empty string when absent.
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
                String username = sharedPreferences.getString("un", "");
                String password = sharedPreferences.getString("pw", "");
                if (!TextUtils.isEmpty(username)) {
                    // With a stored user name the list reloads from page 1 and login1 runs again;
                    // with none, neither happens.
                    xrv_edit.startRefresh();
                    login1(username, password);
                }
            }
        }
    }
    /**
     * Posts the stored credentials to the security check endpoint, with isphone set to "1" and
     * empty code and fromurl, and on success hands the reply to parseResources.
     */
    public void login1(String un1,String pw1) {
        progressDialog.show();
        Ion.with(this)
                .load(Tools.getServerUrl() + "/bus_syrj_security_check")
                .setBodyParameter("loginname", un1)
                .setBodyParameter("password", pw1)
                .setBodyParameter("isphone", "1")
                .setBodyParameter("code", "")
                .setBodyParameter("fromurl", "")
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {

                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                // This endpoint reports success in "status", not "error_code" as
                                // the order endpoints do; a JSONException is caught and ignored,
                                // so a failed parse changes nothing.
                                String status = result.getResult().get("status")
                                        .getAsString();
                                if ("1".equals(status)) {
                                    JSONObject obj = new JSONObject(result.getResult().toString());
                                    parseResources(obj);
                                }
                            } catch (JSONException e1) {

                            }
                        }
                    }

                });
    }
    /**
     * Rebuilds the AppUser resources from the login reply: it sets userUID, installs a new
     * Resources object and copies each of eight named arrays from "resources" into String arrays.
     */
    private void parseResources(JSONObject response) {
        try {
            AppUser appUser = AppUser.getInstance();
            appUser.setUserUID(response.getString("userUID"));
            appUser.setR(new AppUser.Resources());
            JSONObject jResources = response.getJSONObject("resources");
            // The index entry is always reset to a two-element array, whatever the reply holds.
            String index[] = {"", ""};
            appUser.getR().setIndex(index);
            // Each array is copied only when it has at least one element, so an empty array leaves
            // that field of the new Resources object unset; for example myPlan ["a","b"] becomes a
            // String[2].
            JSONArray jMyPlan = jResources.getJSONArray("myPlan");
            if (jMyPlan != null && jMyPlan.length() > 0) {
                String strMyPlan[] = new String[jMyPlan.length()];
                for (int i = 0; i < jMyPlan.length(); i++) {
                    strMyPlan[i] = jMyPlan.getString(i);
                }
                appUser.getR().setMyPlan(strMyPlan);
            }
            JSONArray jMyFalseExam = jResources.getJSONArray("myFalseExam");
            if (jMyFalseExam != null && jMyFalseExam.length() > 0) {
                String strMyFalseExam[] = new String[jMyFalseExam.length()];
                for (int i = 0; i < jMyFalseExam.length(); i++) {
                    strMyFalseExam[i] = jMyFalseExam.getString(i);
                }
                appUser.getR().setMyFalseExam(strMyFalseExam);
            }
            //message
            JSONArray jMessage = jResources.getJSONArray("message");
            if (jMessage != null && jMessage.length() > 0) {
                String strMessage[] = new String[jMessage.length()];
                for (int i = 0; i < jMessage.length(); i++) {
                    strMessage[i] = jMessage.getString(i);
                }
                appUser.getR().setMessage(strMessage);
            }
            //testOnline
            JSONArray jTestOnline = jResources.getJSONArray("testOnline");
            if (jTestOnline != null && jTestOnline.length() > 0) {
                String strTestOnline[] = new String[jTestOnline.length()];
                for (int i = 0; i < jTestOnline.length(); i++) {
                    strTestOnline[i] = jTestOnline.getString(i);
                }
                appUser.getR().setTestOnline(strTestOnline);
            }
            //weakKnolodge
            JSONArray jWeakKnolodge = jResources.getJSONArray("weakKnolodge");
            if (jWeakKnolodge != null && jWeakKnolodge.length() > 0) {
                String strWeakKnolodge[] = new String[jWeakKnolodge.length()];
                for (int i = 0; i < jWeakKnolodge.length(); i++) {
                    strWeakKnolodge[i] = jWeakKnolodge.getString(i);
                }
                appUser.getR().setWeakKnolodge(strWeakKnolodge);
            }
            //scoresRank
            JSONArray jScoresRank = jResources.getJSONArray("scoresRank");
            if (jScoresRank != null && jScoresRank.length() > 0) {
                String strScoresRank[] = new String[jScoresRank.length()];
                for (int i = 0; i < jScoresRank.length(); i++) {
                    strScoresRank[i] = jScoresRank.getString(i);
                }
                appUser.getR().setScoresRank(strScoresRank);
            }
            //video
            JSONArray jVideo = jResources.getJSONArray("video");
            if (jVideo != null && jVideo.length() > 0) {
                String strVideo[] = new String[jVideo.length()];
                for (int i = 0; i < jVideo.length(); i++) {
                    strVideo[i] = jVideo.getString(i);
                }
                appUser.getR().setVideo(strVideo);
            }
            //userInfo
            JSONArray jUserInfo = jResources.getJSONArray("userInfo");
            if (jUserInfo != null && jUserInfo.length() > 0) {
                String strUserInfo[] = new String[jUserInfo.length()];
                for (int i = 0; i < jUserInfo.length(); i++) {
                    strUserInfo[i] = jUserInfo.getString(i);
                }
                appUser.getR().setUserInfo(strUserInfo);
            }
        } catch (Exception e) {
            // org.json throws when a key is missing, so a missing array stops the copy at that
            // point: the arrays after it stay unset, while userUID and the new Resources object
            // are already in place.
            e.printStackTrace();
        }
    }
}
