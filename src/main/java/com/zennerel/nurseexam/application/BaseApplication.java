/*
 * Runs once at process start: it stores the instance for getInstance, prepares the notification
 * delegate, registers a receiver that copies each broadcast message count into countmsg, and only
 * then starts MessageService. Registering the receiver before startService means the service's
 * first count broadcast already has a listener.
 */
package com.zennerel.nurseexam.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zennerel.nurseexam.service.MessageService;

import zemin.notification.NotificationDelegater;

/**
 * 应用入口：初始化应用内通知，启动消息轮询服务，并记下服务广播的消息条数
 */
public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application object exists.
	 */
	private static BaseApplication instance;
	/**
	 * Last count received. It stays 0 until the first broadcast, and an intent without "msgcount"
	 * also sets it back to 0.
	 */
	private int countmsg = 0;

	public static BaseApplication getInstance() {
		return instance;
	}

	public int getCountmsg() {
		return countmsg;
	}

	public void setCountmsg(int countmsg) {
		this.countmsg = countmsg;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// MessageService发送通知前须先初始化
		NotificationDelegater.initialize(this);

		// MessageService每次轮询后广播消息条数（int "msgcount"）
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setCountmsg(intent.getIntExtra("msgcount", 0));
			}
		};
		IntentFilter filter = new IntentFilter(MessageService.LOCATION_MSG_COUNT_ACTION);
		// The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older
		// versions only accept the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		startService(new Intent(this, MessageService.class));
	}
}
