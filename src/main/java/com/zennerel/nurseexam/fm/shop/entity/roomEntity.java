package com.zennerel.nurseexam.fm.shop.entity;

/**
 * 网络试卷卡商品，字段名与服务端JSON键一致
 */
public class roomEntity {
	private String id;
	private String name;
	private String price;
	private String img_path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
}
