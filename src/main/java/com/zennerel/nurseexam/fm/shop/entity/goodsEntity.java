/*
 * One line of an order to be placed, giving which item (item_type plus item_id), at what price and
 * how many. All values are strings with plain accessors, and nothing here checks that buy_num is a
 * positive number.
 */
package com.zennerel.nurseexam.fm.shop.entity;

/**
 * 下单商品明细（order.do的buy_goods_dtl），字段名与服务端JSON键一致
 */
public class goodsEntity {
	private String item_type;
	private String item_id;
	private String price;
	private String buy_num;

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}
}
