/*
 * Holds thumb, fileurl and times strings behind getters and setters, filled either by the
 * three-argument constructor or by the empty one plus setters.
 */
package com.zenrerel.taoren.bean;

public class UploadMv {
	// "thumb": 图片
	// "fileurl": 视频
	// "times": 视频时长

	private String thumb;
	private String fileurl;
	private String times;

	public UploadMv(String thumb, String fileurl, String times) {
		this.thumb = thumb;
		this.fileurl = fileurl;
		this.times = times;
	}

	/**
	 * Leaves all three fields null until the setters run, so getters return null on a fresh
	 * instance.
	 */
	public UploadMv() {

	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	@Override
	public String toString() {
		return "UploadMv [thumb=" + thumb + ", fileurl=" + fileurl + ", times="
				+ times + "]";
	}

}
