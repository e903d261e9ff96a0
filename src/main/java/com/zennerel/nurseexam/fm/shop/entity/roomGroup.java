/*
 * Groups paper-card products under a type id, a type and a major name. It has bookGroup's shape
 * plus idx_type_id, and its item_list holds roomEntity, which has the same fields as bookEntity.
 */
package com.zennerel.nurseexam.fm.shop.entity;

import java.util.List;

/**
 * 网络试卷卡分组，字段名与服务端JSON键一致
 */
public class roomGroup {
	private String idx_type_id;
	private String type;
	private String major_name;
	private List<roomEntity> item_list;

	public String getIdx_type_id() {
		return idx_type_id;
	}

	public void setIdx_type_id(String idx_type_id) {
		this.idx_type_id = idx_type_id;
	}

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

	public List<roomEntity> getItem_list() {
		return item_list;
	}

	public void setItem_list(List<roomEntity> item_list) {
		this.item_list = item_list;
	}
}
