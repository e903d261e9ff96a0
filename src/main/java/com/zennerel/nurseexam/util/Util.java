/*
 * Every helper is reached through the one shared instance and keeps no state of its own.
 */
package com.zennerel.nurseexam.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 通用工具类（单例）：登录状态、外部浏览器、视图标签和数字转换
 */
public class Util {

	public static Util instance = new Util();

	public static Util getUtil() {
		return instance;
	}

	/** 登录状态：prefs "login" 的 islogin 为 "1" 时已登录 */
	public boolean islogin(Context context) {
		// A missing key reads as "", so an absent preference means logged out, and comparing from
		// the literal avoids a null check.
		return "1".equals(context.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("islogin", ""));
	}

	/** 用外部浏览器打开网址 */
	public void startBrower(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 取视图上以 key 存放的标签文字，没有标签时为 "" */
	public String getViewTag(View view, int key) {
		Object tag = view.getTag(key);
		return tag == null ? "" : tag.toString();
	}

	/** 字符串转整数，不是数字时为 0 */
	public int getStringToInt(String value) {
		try {
			// A null value throws inside the try and returns 0 like any non-number, while " 42 "
			// gives 42 after the trim.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 字符串转小数，不是数字时为 0 */
	public double getStringToDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
