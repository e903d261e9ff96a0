package com.zennerel.nurseexam.globle;

/**
 * 全局常量
 */
public class Constant {
	/**
	 * 选项标签，第i个选项显示为QUESTION_OPTIONS[i]，答案也用这些标签表示
	 */
	public static String[] QUESTION_OPTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
}
