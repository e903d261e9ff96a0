/*
 * Plain holder for one cart line. Every value, including price and amount, is kept as the string
 * received, and each getter and setter only reads or writes its matching field.
 */
package com.zennerel.nurseexam.fm.shop.entity;

/**
 * 购物车商品（goBuy.do、deleteCart.do的data），字段名与服务端JSON键一致
 */
public class CatGoodsEntity {
	private String cart_id;
	private String goods_name;
	private String price;
	/**
	 * Kept as text like every field here, so any caller that computes with it must parse it first.
	 */
	private String amount;
	private String picture_url;
	private String author;
	private String old_price;

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}
}
