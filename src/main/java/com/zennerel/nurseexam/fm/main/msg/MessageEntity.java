/*
 * Holds one inbox message: id, type, title, send date and content. Every value is kept as a string
 * exactly as it was set.
 */
package com.zennerel.nurseexam.fm.main.msg;

/**
 * 收件箱中的一条消息
 */
public class MessageEntity {
	private String id;
	private String type;
	private String title;
	private String sendDate;
	private String content;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
