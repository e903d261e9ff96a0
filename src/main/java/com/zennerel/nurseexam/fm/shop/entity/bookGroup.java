/*
 * Groups book products under a type and a major name. item_list is stored and returned as the same
 * reference, so changes made through the returned list show up in the group.
 */
package com.zennerel.nurseexam.fm.shop.entity;

import java.util.List;

/**
 * 考试图书分组，字段名与服务端JSON键一致
 */
public class bookGroup {
	private String type;
	private String major_name;
	private List<bookEntity> item_list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMajor_name() {
		return major_name;
	}

	public void setMajor_name(String major_name) {
		this.major_name = major_name;
	}

	public List<bookEntity> getItem_list() {
		return item_list;
	}

	public void setItem_list(List<bookEntity> item_list) {
		this.item_list = item_list;
	}
}
