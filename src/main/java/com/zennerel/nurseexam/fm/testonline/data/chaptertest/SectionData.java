/*
 * A section's id and name with plain accessors. The chapter list adapter displays only
 * sectionName.
 */
package com.zennerel.nurseexam.fm.testonline.data.chaptertest;

/**
 * 章节练习中的一节
 */
public class SectionData {
	private String sectionID;
	private String sectionName;

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
}
