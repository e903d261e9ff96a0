/*
 * Button subclass that adds no behavior; the two constructors allow creating it in code and from
 * layout XML.
 */
package com.zennerel.nurseexam.fm.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 首页菜单按钮，文字和图标由布局给出
 */
public class MenuButton extends Button {

	public MenuButton(Context context) {
		super(context);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
