/*
 * Serializable holder for a subject name, its ID and a list of subjects entries, with getters,
 * setters and a size shortcut.
 */
package com.zennerel.nurseexam.fm.invitation;

import java.io.Serializable;
import java.util.List;

public class pageinfo implements Serializable {

	public String subjcetName;
	public String subjectID;
	public List<subjects> list;

	public String getSubjcetName() {
		return subjcetName;
	}

	public void setSubjcetName(String subjcetName) {
		this.subjcetName = subjcetName;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public List<subjects> getList() {
		return list;
	}

	public void setList(List<subjects> list) {
		this.list = list;
	}

	/**
	 * Delegates to list, so setList must have been called with a non-null list first.
	 */
	public int size() {

		return list.size();
	}
}
