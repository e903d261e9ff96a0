/*
 * One paper under a subject, together with that subject's state and score. The fields are public
 * and only some have getters, so the adapter reads score directly.
 */
package com.zennerel.nurseexam.fm.invitation;

import java.io.Serializable;

/**
 * 某科目下的一套试卷：试卷名称、编号及该科目的作答状态和得分
 */
public class subjects implements Serializable {

	public String pageName;
	public String pageID;
	public String subjectName;
	public String subjectID;
	public String state;
	public String score;
	public String majorm_name;

	public String getPageName() {
		return pageName;
	}

	public String getPageID() {
		return pageID;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public String getState() {
		return state;
	}
}
