/*
 * Holds one exam result row for ranking: exam name and type, subject, score, and class and school
 * ranks. Each value is kept as a String behind plain getters and setters, with no checks or
 * conversion.
 */
package com.zennerel.nurseexam.fm.ranking.data;

public class rankingEntity {
	
	private static final long serialVersionUID = -8489082163275742941L;
	/**
	 * The ranks and the score are strings too, so the caller must do any parsing or numeric
	 * sorting.
	 */
	private String class_rank;
	private String exam_name;
	private String exam_type;
	private String score;
	private String school_rank;
	private String subject;
	
	
	public String getExam_type() {
		return exam_type;
	}
	public void setExam_type(String exam_type) {
		this.exam_type = exam_type;
	}
	public String getExam_name() {
		return exam_name;
	}
	public void setExam_name(String exam_name) {
		this.exam_name = exam_name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getClass_rank() {
		return class_rank;
	}
	public void setClass_rank(String class_rank) {
		this.class_rank = class_rank;
	}
	public String getSchool_rank() {
		return school_rank;
	}
	public void setSchool_rank(String school_rank) {
		this.school_rank = school_rank;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	

}
