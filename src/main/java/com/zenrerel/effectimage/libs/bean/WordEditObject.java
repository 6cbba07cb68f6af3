package com.zenrerel.effectimage.libs.bean;

/**
 * One entry of the sticker list: thumbnail drawable and highlight border.
 */
public class WordEditObject {
	private int drawableid;
	/** 0 means the default border. */
	private int bgid;

	public int getDrawableid() {
		return drawableid;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}
}
