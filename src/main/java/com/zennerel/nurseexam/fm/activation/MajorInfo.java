/*
 * One major offered with a card, holding its id and display name under the server keys major_id
 * and major_name; the setters must keep these spellings for fastjson to fill them.
 */
package com.zennerel.nurseexam.fm.activation;

import java.io.Serializable;

/**
 * 专业：fastjson 按服务端 major_list 的键名填充
 */
public class MajorInfo implements Serializable {

    private String major_id;
    private String major_name;

    public String getMajor_id() {
        return major_id;
    }

    public void setMajor_id(String major_id) {
        this.major_id = major_id;
    }

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }
}
