/*
 * One media-store bucket or the camera entry: ImageProvider builds an album from the first row of
 * each bucket and calls addCount once per row, and getAlbumChildList later queries by its bucket
 * id.
 */
package com.zenrerel.effectimage.gallery;

import java.util.List;

/**
 * 相册（MediaStore 的一个 bucket）：名称、封面（最新一张图片）、图片数；
 * isCameraBtn 为 true 时是相册列表首位的拍照入口，没有相册数据。
 */
public class ImageAlbum {

	public boolean isCameraBtn = false;

	private String bucketId;
	private String ablumName;
	private String fimgpath;// 封面图片路径
	/**
	 * Starts at 0 and is raised only by addCount.
	 */
	private int count;
	private List<Image> childImageslist;// 打开相册后缓存的图片列表

	public ImageAlbum(boolean isCameraBtn) {
		this.isCameraBtn = isCameraBtn;
	}

	public ImageAlbum(String bucketId, String ablumName, String fimgpath) {
		this.bucketId = bucketId;
		this.ablumName = ablumName;
		this.fimgpath = fimgpath;
	}

	/**
	 * Used as the selection argument for the album's pictures; null for a camera-button entry.
	 */
	String getBucketId() {
		return bucketId;
	}

	public String getAblumName() {
		return ablumName;
	}

	public String getFimgpath() {
		return fimgpath;
	}

	/** 图片数，以文本返回（直接用于 TextView.setText） */
	public String getCount() {
		return String.valueOf(count);
	}

	void addCount() {
		count++;
	}

	public List<Image> getChildImageslist() {
		return childImageslist;
	}

	public void setChildImageslist(List<Image> childImageslist) {
		this.childImageslist = childImageslist;
	}
}
