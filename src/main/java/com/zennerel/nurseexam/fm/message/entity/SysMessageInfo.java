/*
 * One system message with its id, title, content, send time and status, all as strings. fastjson
 * needs the public no-argument constructor and the setters named after each key to create and fill
 * it, so keep both when changing fields.
 */
package com.zennerel.nurseexam.fm.message.entity;

/**
 * 系统消息，fastjson按同名的JSON键通过setter填充
 */
public class SysMessageInfo {

	private String msg_id;
	private String msg_title;
	private String msg_content;
	private String send_time;
	private String msg_status;

	public SysMessageInfo() {
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
	}
}
