/*
 * Static helpers for settings and request parameters. The base URL is read from the raw config
 * properties resource, and a system property can override it. The user id comes from the "login"
 * preferences. The server addresses come from system properties with fixed defaults. There is also
 * a query-string value lookup. No state is kept, so each call reads its source again.
 */
package com.zennerel.nurseexam.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennerel.nurseexam.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * 工具类
 * 
 */
public class Tools {

	/**
	 * 返回properties参数
	 * 
	 * @param c
	 */
	public static String getPropertiesURL(Context c) {
		try {
			Properties properties = new Properties();
			// The finally block closes the stream even when loading the properties throws.
			InputStream is = c.getResources().openRawResource(R.raw.config);
			try {
				properties.load(is);
			} finally {
				is.close();
			}
			// The system property wins over the file's value; if neither is set the result is
			// null.
			return System.getProperty("nurseexam.baseurl", properties.getProperty("baseurl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 返回用户id
	 * 
	 * @param c
	 */
	public static String getUserId(Context c) {
		try {
			SharedPreferences setting = c.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			return setting.getString("uid", "");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getServerUrl() {
		return System.getProperty("nurseexam.server", "http://www.exam-server.example/app");
	}

	/**
	 * 视频服务器地址
	 */
	public static String getVideoServerUrl() {
		return System.getProperty("nurseexam.videoserver", "http://203.0.113.10");
	}

	/**
	 * 从URL返回指定字段
	 * 
	 * @param url
	 * @param name
	 * @return
	 */
	public static String getValueByName(String url, String name) {
		String result = "";
		// Without a "?" the index is -1, so the whole string is parsed; for "a?x=1&y=2" and "y"
		// the result is "2".
		int index = url.indexOf("?");
		String temp = url.substring(index + 1);
		String[] pairs = temp.split("&");
		for (String tmp : pairs) {
			// Matching on name plus "=" keeps "id" from matching "idx=5"; the first match wins,
			// and no match leaves "".
			if (tmp.startsWith(name + "=")) {
				result = tmp.substring(name.length() + 1);
				break;
			}
		}
		return result;
	}
}
