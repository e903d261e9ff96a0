// Stand-in for the payment helper's PayInfo (com.general.tools.payhelper), a billing library
// that no registry serves: the order the app hands to PaySelectActivity (extra "PAY_INFO").
package com.general.tools.payhelper.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {
	private String app_id;
	private String rsa_private;
	private String notify_url;
	private String body;
	private String subject;
	private String out_trade_no;
	private String total_amount;
	private String order_id;
	private String type;

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public void setRsa_private(String rsa_private) {
		this.rsa_private = rsa_private;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
