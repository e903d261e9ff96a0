/*
 * Plain holder for one grid cell. ImageAdapter draws iconRes above name and shows the name in gray
 * when exist is false.
 */
package com.zennerel.nurseexam.fm.main;

/**
 * 在线答题网格中的一项：图标、名称和是否已定制
 */
public class GridItem {
	private boolean exist;
	private int iconRes;
	private String name;

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
