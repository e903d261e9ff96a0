/*
 * One video entry with its name and phone playback address. fastjson fills it through setters
 * named after the server keys video_name and phone_url, so those spellings must stay.
 */
package com.zennerel.nurseexam.fm.login;

import java.io.Serializable;

/**
 * 开班课视频：fastjson 按服务端 data 数组的键名填充
 */
public class PlayEntity implements Serializable {

    private String video_name;
    private String phone_url;

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getPhone_url() {
        return phone_url;
    }

    public void setPhone_url(String phone_url) {
        this.phone_url = phone_url;
    }
}
