// Stand-in for the payment helper's PaySelectActivity (com.general.tools.payhelper), a billing
// service that no registry serves. It takes no payment: it shows the order, says it was not
// paid, and returns resultCode 1001 with "resultStatus" "4000". Only a test may install a Payer
// (testPayer, never set by main code); an approved order is then reported to the order's notify
// URL as a payment provider does (a POST with out_trade_no, total_amount,
// trade_status=TRADE_SUCCESS on a worker thread) and "9000" is returned.
package com.general.tools.payhelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.general.tools.payhelper.bean.PayInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PaySelectActivity extends Activity {

	/** Set only by tests: decides whether an order is paid. */
	public interface Payer {
		boolean approve(PayInfo info);
	}

	public static volatile Payer testPayer;

	private static final int RESULT_PAY = 1001;

	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PayInfo info = (PayInfo) getIntent().getSerializableExtra("PAY_INFO");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView order = new TextView(this);
		order.setText(info.getSubject() + "\n金额：" + info.getTotal_amount());
		layout.addView(order);
		message = new TextView(this);
		message.setPadding(0, pad, 0, pad);
		layout.addView(message);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);

		setStatus("4000");
		message.setText("未支付：此版本没有接入支付服务。");
		Payer payer = testPayer;
		if (payer != null && payer.approve(info)) {
			message.setText("正在支付...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					notifyPaid(info);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setStatus("9000");
							finish();
						}
					});
				}
			}).start();
		}
	}

	private void setStatus(String status) {
		setResult(RESULT_PAY, new Intent().putExtra("resultStatus", status));
	}

	/** Tells the merchant's server that the order is paid, as the payment provider would. */
	private static void notifyPaid(PayInfo info) {
		try {
			String body = "out_trade_no=" + URLEncoder.encode(info.getOut_trade_no(), "UTF-8")
					+ "&total_amount=" + URLEncoder.encode(info.getTotal_amount(), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(info.getNotify_url()).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Log.i("PaySelectActivity", "notify " + info.getNotify_url() + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.e("PaySelectActivity", "notify failed", e);
		}
	}
}
