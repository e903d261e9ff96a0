/*
 * Polls the server for system messages and turns newly seen ones into notifications. onCreate
 * schedules runnable after one second, and runnable calls startUpdate and reschedules itself every
 * 30 seconds until onDestroy removes it. Each poll is an asynchronous Ion request whose callback
 * hands a successful result to UIHandler as message 1. The handler records unseen message IDs in
 * the static mapmsg, posts each new one back to itself as message 2 to build a notification, and
 * broadcasts the current message count. GrayInnerService is a separate companion service that
 * briefly enters the foreground and then stops itself.
 */
package com.zennerel.nurseexam.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.message.entity.SysMessageInfo;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import zemin.notification.NotificationBuilder;
import zemin.notification.NotificationDelegater;
import zemin.notification.NotificationGlobal;

public class MessageService extends Service {
    private static final String TAG = MessageService.class.getSimpleName();
    /**
     * Action of the broadcast sent by sendBroad; receivers read the msgcount int extra.
     */
    public static String LOCATION_MSG_COUNT_ACTION = "com.zennerel.nurseexam.service.grayservice";

    private NotificationDelegater mDelegater;
    private NotificationGlobal mGlobal;
    /**
     * Guards startUpdate, and it is held only while the request is started, not while its callback
     * runs.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Created while the service is constructed on the main thread, so the polling runnable runs
     * there too.
     */
    private Handler handler = new Handler();
    /**
     * In milliseconds. The runnable reposts after ALARM_INTERVAL / 10, that is 300000 / 10 = 30000
     * ms, so polling happens every 30 seconds.
     */
    private static final int ALARM_INTERVAL = 300000;
    private static final int WAKE_REQUEST_CODE = 6666;


    @Override
    public void onCreate() {
        Log.i(TAG, "MessageService->onCreate");// 在整个流程中该方法只调用一次

        super.onCreate();
        // 1秒后开始获取数据
        handler.postDelayed(runnable, 1000);

        // The notification library's global settings are fixed here before any message 2 can be
        // handled, since the first poll is at least one second away.
        NotificationDelegater.debug(false);
        mDelegater = NotificationDelegater.getInstance();
        mGlobal = mDelegater.global();
        mGlobal.setViewEnabled(true);
        mGlobal.setBoardEnabled(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "MessageService->onStartCommand");// 每次客户端调用startService(Intent)方法时都会被回调该方法

        // 返回START_STICKY，服务进程被系统杀掉后系统会尝试重新创建该Service，此时传入的Intent可能为null
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // 服务不再有用且将要被销毁时
    @Override
    public void onDestroy() {
        Log.i(TAG, "MessageService->onDestroy");
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    /**
     * 启动所有轮询
     */
    void startUpdate() {
        lock.lock();
        try {
            DialogPolling();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 轮询系统消息
     */
    private void DialogPolling() {
        Ion.with(this)
                .load(Tools.getServerUrl() + "/Message/DialogPolling.do")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result is ignored. Only error_code "1" passes on, converted
                        // through its text into an org.json JSONObject so UIHandler can read the
                        // data field. A JSONException from that conversion is swallowed.
                        if (result != null) {
                            System.out.println("result:" + result);
                            try {
                                String status = result.get("error_code").getAsString();
                                if ("1".equals(status)) {
                                    JSONObject obj = new JSONObject(result.toString());
                                    Message msg = UIHandler.obtainMessage(1);
                                    msg.obj = obj;
                                    msg.sendToTarget();
                                }
                            } catch (JSONException e1) {
                            }
                        }
                    }
                });

    }

    /**
     * 统一更新控件线程
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries a whole poll result. Its data array text is first diffed into
            // notifications and then counted for the broadcast, so both work on the same list.
            if (msg.what == 1) {
                JSONObject infoObj = (JSONObject) msg.obj;
                try {

                    setNetData(infoObj.get("data").toString());
                    sendBroad(infoObj.get("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                // Message 2 carries one new message's msgtitle. The title line is always "1未读信息",
                // however many messages are new.
                try {
                    JSONObject infoObj = (JSONObject) msg.obj;

                    mDelegater = NotificationDelegater.getInstance();
                    String title = "1" + "未读信息";
                    String text = infoObj.get("msgtitle").toString();
                    NotificationBuilder.V1 builder = NotificationBuilder.global().setLayoutId(R.layout.notification_full).setIconDrawable(getResources().getDrawable(R.drawable.ic_launcher)).setTitle(title).

                            setText(text);
// TODO 添加点击事件
                    mDelegater.send(builder.getNotification());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keyed by the msg_id text, with the title as value. Because it is static, it outlives a
     * re-created service in the same process, so messages already notified are not repeated after
     * a restart.
     */
    static Map<String, String> mapmsg = new HashMap<String, String>();



    /**
     * 定时器，定时轮询消息
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // 获取数据
            startUpdate();
            // Rescheduling after startUpdate returns keeps a single pending runnable, and
            // removeCallbacks in onDestroy ends the cycle.
            handler.postDelayed(this, ALARM_INTERVAL / 10);
        }
    };


    /**
     * Example: if the map holds IDs 5 and 7 and the poll returns 7 and 9, only 9 is posted as
     * message 2, and clearmap then drops 5, so a later return of 5 would notify again. A parse
     * failure throws before the loop and leaves the map untouched.
     */
    private void setNetData(String response) {
        try {
            // 新的msg_id和上一次msg_id的不同，则生成通知
            List<SysMessageInfo> jarray = JSON.parseArray(response, SysMessageInfo.class);
            for (int i = 0; i < jarray.size(); i++) {
                SysMessageInfo obj = jarray.get(i);
                if (mapmsg.get(String.valueOf(obj.getMsg_id())) == null) {
                    // 通知栏消息生成
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("msgtitle", String.valueOf(obj.getMsg_title()));
                    jsonobj.put("magid", String.valueOf(obj.getMsg_id()));
                    Message msg = UIHandler.obtainMessage(2);
                    msg.obj = jsonobj;
                    msg.sendToTarget();
                    // Recorded right after posting, so a duplicate ID later in the same response
                    // is not notified twice.
                    mapmsg.put(String.valueOf(obj.getMsg_id()), String.valueOf(obj.getMsg_title()));
                }
            }

            // 清除掉已不存在的消息id
            clearmap(jarray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除掉已不存在的消息id
     *
     * @param jarray
     */
    private void clearmap(List<SysMessageInfo> jarray) {
        // Removal goes through the iterator, because removing through the map during iteration
        // would throw ConcurrentModificationException. A key is kept only if some returned
        // getMsg_id() equals it, which costs map size times list size.
        Iterator<Entry<String, String>> iterator = mapmsg.entrySet().iterator();
        // 遍历
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();

            boolean remove = true;// 默认需要删除
            for (SysMessageInfo info : jarray) {
                // 如果请求数据中存在则不删除
                if (info.getMsg_id().equals(entry.getKey())) {
                    remove = false;
                    break;
                }
            }
            // 否掉则删除
            if (remove) {
                iterator.remove();
            }

        }
    }

    // 发送广播，传递留言条数
    private void sendBroad(String response) {
        try {
            // Re-parses the same data text, and the count is the full list size, not only the new
            // messages.
            List<SysMessageInfo> jarray = JSON.parseArray(response, SysMessageInfo.class);
            Intent intent = new Intent();
            intent.putExtra("msgcount", jarray.size());

            intent.setAction(LOCATION_MSG_COUNT_ACTION);
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares only TAG with the polling above. Each start puts it in the foreground under
     * GRAY_SERVICE_ID with an empty Notification and then stops it at once.
     */
    public static class GrayInnerService extends Service {
        private static final int GRAY_SERVICE_ID = -1001;

        @Override
        public void onCreate() {
            Log.i(TAG, "InnerService -> onCreate");

            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");

            /* 给InnerService设置一个Id，然后stopSelf掉，
               这样就能将之前的前台Service通知移除掉
            */
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "InnerService -> onDestroy");

            super.onDestroy();
        }
    }
}
