/*
 * One subject's ID, state, score and major name within a paper.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

public class SubjectData {
    public String subjectName;
    public String subjectID;
    public String state;
    public String score;
    public String majorm_name;
}
