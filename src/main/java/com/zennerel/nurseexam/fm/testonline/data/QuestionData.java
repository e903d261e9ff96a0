package com.zennerel.nurseexam.fm.testonline.data;

import java.util.List;

/**
 * 题目的数据结构
 */
public class QuestionData {

	/** 题目标题 */
	public String title;
	/** 题目选择 */
	public List<String> choiceQuestionList;
	/** 是否为单选 */
	public boolean isSingleOption = true;
	/** 题目解析 */
	public String anlysis;

}
