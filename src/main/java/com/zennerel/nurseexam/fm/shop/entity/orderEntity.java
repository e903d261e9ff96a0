/*
 * One order's data: identifiers, payment date, status, money amounts, delivery address and
 * tracking, plus the list of goods. Everything is kept as strings or a list, with plain accessors.
 */
package com.zennerel.nurseexam.fm.shop.entity;

import java.util.List;

/**
 * 订单（order/list.do、getOrderList.do、getOrderDtl.do的data），字段名与服务端JSON键一致
 */
public class orderEntity {
	private String idx_order_id;
	private String in_trade_no;
	private String pay_date;
	/**
	 * Raw status text; no mapping of status values to states happens here.
	 */
	private String status;
	/**
	 * amount, total, goods_price and express_price are independent strings, and nothing here
	 * checks that they add up.
	 */
	private String amount;
	private String total;
	private String goods_price;
	private String express_price;
	private String address;
	private String express;
	private String express_no;
	/**
	 * Null until setGoods is called. The getter returns the stored list itself, not a copy.
	 */
	private List<orderGoodsEntity> goods;

	public String getIdx_order_id() {
		return idx_order_id;
	}

	public void setIdx_order_id(String idx_order_id) {
		this.idx_order_id = idx_order_id;
	}

	public String getIn_trade_no() {
		return in_trade_no;
	}

	public void setIn_trade_no(String in_trade_no) {
		this.in_trade_no = in_trade_no;
	}

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getExpress_price() {
		return express_price;
	}

	public void setExpress_price(String express_price) {
		this.express_price = express_price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getExpress_no() {
		return express_no;
	}

	public void setExpress_no(String express_no) {
		this.express_no = express_no;
	}

	public List<orderGoodsEntity> getGoods() {
		return goods;
	}

	public void setGoods(List<orderGoodsEntity> goods) {
		this.goods = goods;
	}
}
