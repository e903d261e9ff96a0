/*
 * One node of a unit tree: an id and a name, plus a nested list of the same type holding the units
 * below it, such as the schools under a province.
 */
package com.zennerel.nurseexam.fm.activation;

import java.io.Serializable;
import java.util.List;

/**
 * 省份、学校或班级：fastjson 按服务端 data 数组的键名填充，省份的 list 为其下的学校
 */
public class SelSchoolInfo implements Serializable {

    private String unit_id;
    private String unit_name;
    /**
     * Stays null for units the server sends without a list key.
     */
    private List<SelSchoolInfo> list;

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public List<SelSchoolInfo> getList() {
        return list;
    }

    public void setList(List<SelSchoolInfo> list) {
        this.list = list;
    }
}
