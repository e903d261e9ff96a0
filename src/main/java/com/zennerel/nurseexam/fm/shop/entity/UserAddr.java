/*
 * Holds one delivery address as seven string fields with plain getters and setters. Implementing
 * Serializable lets the whole object be serialized as one value, for example into a Bundle, with
 * no custom logic.
 */
package com.zennerel.nurseexam.fm.shop.entity;

import java.io.Serializable;

/**
 * 收货地址，按用户UID保存在本地，字段名与服务端JSON键一致
 */
public class UserAddr implements Serializable {
	/**
	 * A fixed version id lets serialized copies be read back after compatible field changes.
	 * Changing it makes previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Nothing here checks that the name, phone number or zip code is filled in or well formed.
	 */
	private String buy_name;
	private String mobile_num;
	private String address_province;
	private String address_city;
	private String address_county;
	private String address_details;
	private String zip_code;

	public String getBuy_name() {
		return buy_name;
	}

	public void setBuy_name(String buy_name) {
		this.buy_name = buy_name;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_county() {
		return address_county;
	}

	public void setAddress_county(String address_county) {
		this.address_county = address_county;
	}

	public String getAddress_details() {
		return address_details;
	}

	public void setAddress_details(String address_details) {
		this.address_details = address_details;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}
}
