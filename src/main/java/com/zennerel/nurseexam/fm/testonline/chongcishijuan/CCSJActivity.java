/*
 * Reuses QGMKActivity's screen and only changes the launching Intent's extras.
 */
package com.zennerel.nurseexam.fm.testonline.chongcishijuan;

import android.os.Bundle;
import android.text.TextUtils;

import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;

/**
 * 冲刺试卷：与模考列表同一界面，按试卷类型"2"请求
 */
public class CCSJActivity extends QGMKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are written before super.onCreate, so anything the parent reads during
		// creation already sees them. ExamType is always forced, while ExamName is filled only
		// when the caller left it empty.
		getIntent().putExtra("ExamType", "2");
		if (TextUtils.isEmpty(getIntent().getStringExtra("ExamName"))) {
			getIntent().putExtra("ExamName", "冲刺试卷");
		}
		super.onCreate(savedInstanceState);
	}
}
