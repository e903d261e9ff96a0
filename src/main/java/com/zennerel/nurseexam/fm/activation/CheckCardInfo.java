/*
 * Holds what the card check returns: the card id, the user's name, school and class ids and names,
 * and the majors to choose from. The field names match the server's JSON keys, and fastjson fills
 * them through the setters of the same names, so renaming a field or accessor breaks the mapping.
 * Because it is Serializable, it can be put into an Intent extra or written with ObjectSaveUtil.
 */
package com.zennerel.nurseexam.fm.activation;

import java.io.Serializable;
import java.util.List;

/**
 * 卡号校验返回的卡信息：fastjson 按服务端 data 对象的键名填充
 */
public class CheckCardInfo implements Serializable {

    private String card_id;
    private String school_must;
    private String user_name;
    private String school_id;
    private String school_name;
    private String class_id;
    private String class_name;
    /**
     * Stays null when the response has no major_list key.
     */
    private List<MajorInfo> major_list;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getSchool_must() {
        return school_must;
    }

    public void setSchool_must(String school_must) {
        this.school_must = school_must;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public List<MajorInfo> getMajor_list() {
        return major_list;
    }

    public void setMajor_list(List<MajorInfo> major_list) {
        this.major_list = major_list;
    }
}
