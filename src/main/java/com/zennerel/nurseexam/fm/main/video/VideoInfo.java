/*
 * Holds one exam-point video: lecturer, video id, name, duration text and phone playback address.
 * Because it is Serializable, a whole list of them fits into a single Intent extra. All values are
 * strings, including video_time.
 */
package com.zennerel.nurseexam.fm.main.video;

import java.io.Serializable;

/**
 * 考点视频信息，作为Serializable列表在Intent中传给ExamPointVideoList
 */
public class VideoInfo implements Serializable {

	private String lecturer;
	private String video_main_id;
	private String video_name;
	private String video_time;
	private String phone_url;

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getVideo_main_id() {
		return video_main_id;
	}

	public void setVideo_main_id(String video_main_id) {
		this.video_main_id = video_main_id;
	}

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_time() {
		return video_time;
	}

	public void setVideo_time(String video_time) {
		this.video_time = video_time;
	}

	public String getPhone_url() {
		return phone_url;
	}

	public void setPhone_url(String phone_url) {
		this.phone_url = phone_url;
	}
}
