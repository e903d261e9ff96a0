/*
 * Plain holder for one side-menu row: its label and an icon drawable resource id.
 */
package com.zennerel.nurseexam.fm.main;

/**
 * 侧滑菜单的一行：名称和图标
 */
public class LeftMenuEntity {
	private String name;
	private int iconRes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
}
