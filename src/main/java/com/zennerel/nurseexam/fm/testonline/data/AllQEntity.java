/*
 * Holds one set of questions as a list of QEntity items, together with set-level strings for
 * titles, right answers, given answers and scores, plus timing and identifying strings. Every
 * field is read and written only through plain getters and setters, with no checks.
 */
package com.zennerel.nurseexam.fm.testonline.data;

import java.io.Serializable;
import java.util.List;

public class AllQEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization of this class stable across builds as long
	 * as the fields stay compatible; QEntity is also Serializable, so the list's items can be
	 * written with it.
	 */
	private static final long serialVersionUID = 154152819363156384L;
	private List<QEntity> list;
	private String title_set;
	private String answer_right_set;
	private String answer_real_set;
	private String score_set;
   
	/**
	 * Held as an int, unlike totalTime, which is a String.
	 */
	private int surplusTime;//剩余时间
    private String totalTime;

    private String pageID;
    private String subjectID;
    private String km_id;
    
	
	public List<QEntity> getList() {
		return list;
	}

	public void setList(List<QEntity> list) {
		this.list = list;
	}

	public String getTitle_set() {
		return title_set;
	}

	public void setTitle_set(String title_set) {
		this.title_set = title_set;
	}

	public String getAnswer_right_set() {
		return answer_right_set;
	}

	public void setAnswer_right_set(String answer_right_set) {
		this.answer_right_set = answer_right_set;
	}

	public String getAnswer_real_set() {
		return answer_real_set;
	}

	public void setAnswer_real_set(String answer_real_set) {
		this.answer_real_set = answer_real_set;
	}

	public int getSurplusTime() {
		return surplusTime;
	}

	public void setSurplusTime(int surplusTime) {
		this.surplusTime = surplusTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public String getKm_id() {
		return km_id;
	}

	public void setKm_id(String km_id) {
		this.km_id = km_id;
	}

	public String getScore_set() {
		return score_set;
	}

	public void setScore_set(String score_set) {
		this.score_set = score_set;
	}


}
