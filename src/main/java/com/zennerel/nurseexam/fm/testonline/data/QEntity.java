/*
 * Holds one question entirely as strings (identifiers, type, shared and own question text,
 * options, the correct answer, analysis and a count string), with plain getters and setters.
 */
package com.zennerel.nurseexam.fm.testonline.data;

import java.io.Serializable;

public class QEntity implements Serializable {
	/**
	 * Fixed so that serialized QEntity objects, including those inside an AllQEntity list, stay
	 * readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 8593080707246673450L;
	
	private String test_id;
	private String test_num;
	private String test_type;
	private String common_title;
	private String topic;
	/**
	 * The options and the correct answer are each a single string, so any splitting or comparison
	 * of them happens outside this class.
	 */
	private String option_set;
	private String true_answer;
	private String analysis;
	private String text_num_all;
	
	public String getTest_id() {
		return test_id;
	}
	public void setTest_id(String test_id) {
		this.test_id = test_id;
	}
	public String getTest_num() {
		return test_num;
	}
	public void setTest_num(String test_num) {
		this.test_num = test_num;
	}
	public String getTest_type() {
		return test_type;
	}
	public void setTest_type(String test_type) {
		this.test_type = test_type;
	}
	public String getCommon_title() {
		return common_title;
	}
	public void setCommon_title(String common_title) {
		this.common_title = common_title;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getOption_set() {
		return option_set;
	}
	public void setOption_set(String option_set) {
		this.option_set = option_set;
	}
	public String getTrue_answer() {
		return true_answer;
	}
	public void setTrue_answer(String true_answer) {
		this.true_answer = true_answer;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public String getText_num_all() {
		return text_num_all;
	}
	public void setText_num_all(String text_num_all) {
		this.text_num_all = text_num_all;
	}
}
