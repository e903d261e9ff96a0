/*
 * A flat record of one product's details: thirteen string fields, each with a getter and setter
 * and no logic. Nothing is validated or converted, so the object carries exactly the values it was
 * given.
 */
package com.zennerel.nurseexam.fm.shop.entity;

import java.io.Serializable;

/**
 * 商品详情（getBuyDtl.do的data），在详情、购物车和下单页面之间传递，字段名与服务端JSON键一致
 */
public class beyEntity implements Serializable {
	/**
	 * Kept constant so a serialized instance can still be read after compatible field changes;
	 * changing it breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	private String img_path;
	private String name;
	/**
	 * Price and weight are strings, so any total or shipping calculation must parse them and
	 * decide how to treat null or malformed text.
	 */
	private String price;
	private String author;
	private String publish_by;
	private String publish_date;
	private String speech_name;
	private String contents;
	private String id;
	private String type;
	/**
	 * Both shipping values are raw strings, and no comparison between them happens here.
	 */
	private String express_price;
	private String free_express_price;
	private String weight;

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublish_by() {
		return publish_by;
	}

	public void setPublish_by(String publish_by) {
		this.publish_by = publish_by;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getSpeech_name() {
		return speech_name;
	}

	public void setSpeech_name(String speech_name) {
		this.speech_name = speech_name;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpress_price() {
		return express_price;
	}

	public void setExpress_price(String express_price) {
		this.express_price = express_price;
	}

	public String getFree_express_price() {
		return free_express_price;
	}

	public void setFree_express_price(String free_express_price) {
		this.free_express_price = free_express_price;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
