/*
 * One chapter-practice unit: its id and name plus the list of its sections.
 * MyExpandableListAdapter shows that list as the unit's child rows and needs it to be non-null.
 */
package com.zennerel.nurseexam.fm.testonline.data.chaptertest;

import java.util.List;

/**
 * 章节练习中的一个单元及其下的各节
 */
public class ChapterTestEntity {
	private String unitID;
	private String unitName;
	private List<SectionData> sectionDataList;

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public List<SectionData> getSectionDataList() {
		return sectionDataList;
	}

	public void setSectionDataList(List<SectionData> sectionDataList) {
		this.sectionDataList = sectionDataList;
	}
}
