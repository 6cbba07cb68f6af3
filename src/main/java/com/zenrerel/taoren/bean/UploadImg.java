package com.zenrerel.taoren.bean;

public class UploadImg {
	// "url": 图片地址
	// "width": 宽
	// "height": 高

	private String url;
	private String width;
	private String height;

	/**
	 * The argument order is url, width, height; the list goes to the server as JSON.
	 */
	public UploadImg(String url, String width, String height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "UploadImg [url=" + url + ", width=" + width + ", height="
				+ height + "]";
	}
}
