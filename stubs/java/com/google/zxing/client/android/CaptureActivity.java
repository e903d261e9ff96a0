// Stand-in for the zxing QR scanner screen (com.google.zxing.client.android.CaptureActivity);
// the camera is a device that is not rebuilt. The code is typed instead, and returned as the
// scanner would: RESULT_OK with the String extra "qrcode". As a camera never returns an empty
// code, 确定 does nothing while the field is empty.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView hint = new TextView(this);
		hint.setText("请输入二维码内容");
		layout.addView(hint);
		final EditText code = new EditText(this);
		code.setSingleLine(true);
		layout.addView(code);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (code.getText().length() == 0) return;
				setResult(RESULT_OK, new Intent().putExtra("qrcode", code.getText().toString()));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
