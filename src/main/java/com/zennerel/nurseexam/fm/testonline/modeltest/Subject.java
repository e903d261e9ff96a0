/*
 * One subject tab, read from the response's subjects array.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

public class Subject {
    public String subjcet;
    public String subjectID;
    public String majorm_name;
    public boolean checked;
}
