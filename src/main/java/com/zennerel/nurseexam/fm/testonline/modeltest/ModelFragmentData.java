/*
 * One exam paper: its name, ID and per-subject entries.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

import java.util.List;

public class ModelFragmentData {
    public String pageName;
    public String pageID;
    public List<SubjectData> list;
}
