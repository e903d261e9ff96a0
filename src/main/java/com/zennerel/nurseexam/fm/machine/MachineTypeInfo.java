/*
 * A serializable row for one major, holding the id sent to the server and the display name;
 * fastjson fills it through these setters from the getMajor.do data array.
 */
package com.zennerel.nurseexam.fm.machine;

import java.io.Serializable;

public class MachineTypeInfo implements Serializable{

    private String major_id;
    private String majorm_name;

    public String getMajor_id() {
        return major_id;
    }
    public void setMajor_id(String major_id) {
        this.major_id = major_id;
    }
    public String getMajorm_name() {
        return majorm_name;
    }
    public void setMajorm_name(String majorm_name) {
        this.majorm_name = majorm_name;
    }

}
