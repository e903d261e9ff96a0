/*
 * One product inside an order, with name, quantity, price, image path and item type as plain
 * strings. The line total is not stored, so anyone who needs it must parse buy_num and price and
 * multiply them.
 */
package com.zennerel.nurseexam.fm.shop.entity;

/**
 * 订单商品，字段名与服务端JSON键一致
 */
public class orderGoodsEntity {
	private String name;
	private String buy_num;
	private String price;
	private String img_path;
	private String item_type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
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

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}
}
