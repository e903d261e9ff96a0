/*
 * Reuses ZZMTActivity's whole screen and only replaces the title, after the parent's onCreate has
 * built it.
 */
package com.zennerel.nurseexam.fm.testonline.benxiaomokao;

import android.os.Bundle;

import com.zennerel.nurseexam.fm.testonline.zizhumingti.ZZMTActivity;

/**
 * 本校模考：学校自主命题的试卷，即ZZMTActivity的列表
 */
public class BXMKActivity extends ZZMTActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitleText("本校模考");
	}
}
