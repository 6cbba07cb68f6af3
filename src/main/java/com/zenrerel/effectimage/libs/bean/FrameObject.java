package com.zenrerel.effectimage.libs.bean;

/**
 * One entry of the frame list: thumbnail (asset path or drawable), border width, the folder of
 * the frame pieces and the highlight border.
 */
public class FrameObject {
	private int drawableid;
	/** Thumbnail path inside assets. */
	private String resourceName;
	/** 0 means the default border. */
	private int bgid;
	/** Border width in pixels at 480 dpi. */
	private int width;
	/** Folder name of the frame pieces under images/frame_n_hq/. */
	private String jigsawPath;

	public int getDrawableid() {
		return drawableid;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getJigsawPath() {
		return jigsawPath;
	}

	public void setJigsawPath(String jigsawPath) {
		this.jigsawPath = jigsawPath;
	}
}
