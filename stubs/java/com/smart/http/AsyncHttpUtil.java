/*
 * Stand-in for the HTTP helper of the app's in-house framework (com.smart), which no registry
 * serves. Makes the request with HttpURLConnection on a worker thread and hands the outcome to a
 * JsonHttpResponseHandler on the main thread.
 */
package com.smart.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AsyncHttpUtil {

	private static AsyncHttpUtil instance;

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpUtil");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncHttpUtil getInstance() {
		if (instance == null) {
			instance = new AsyncHttpUtil();
		}
		return instance;
	}

	public void get(String url, JsonHttpResponseHandler handler) {
		request("GET", url, null, null, handler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			JsonHttpResponseHandler handler) {
		request("POST", url, entity, contentType, handler);
	}

	private void request(final String method, final String url, final HttpEntity entity,
			final String contentType, final JsonHttpResponseHandler handler) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				Header[] headers = null;
				String body = null;
				JSONObject json = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (entity != null) {
						conn.setDoOutput(true);
						if (contentType != null) {
							conn.setRequestProperty("Content-Type", contentType);
						}
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					status = conn.getResponseCode();
					headers = headersOf(conn);
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
					if (status < 200 || status >= 300) {
						error = new IOException("HTTP " + status + " " + url);
					} else {
						json = new JSONObject(body);
					}
				} catch (IOException e) {
					error = e;
				} catch (JSONException e) {
					error = e;
				}
				final int fStatus = status;
				final Header[] fHeaders = headers;
				final String fBody = body;
				final JSONObject fJson = json;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							handler.onSuccess(fStatus, fHeaders, fJson);
						} else {
							handler.onFailure(fStatus, fHeaders, fBody, fError);
						}
						handler.onFinish();
					}
				});
			}
		});
	}

	private static Header[] headersOf(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() == null) {
				continue; // the status line
			}
			for (String value : e.getValue()) {
				list.add(new BasicHeader(e.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
