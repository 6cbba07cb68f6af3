/*
 * Holds the resource ids, filter type and type code for one effect entry, with a getter and setter
 * per field; int fields stay 0 until set.
 */
package com.zenrerel.effectimage.libs.widgets;

public class EffectStaticObject {
	private int drawableid;
	private int strid;
	private int effectid;
	private FilterType filterType;
	private int bgid;
	private int cameraType;
	public int getDrawableid() {
		return drawableid;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

	public int getStrid() {
		return strid;
	}

	public void setStrid(int strid) {
		this.strid = strid;
	}

	public int getEffectid() {
		return effectid;
	}

	public void setEffectid(int effectid) {
		this.effectid = effectid;
	}

	public FilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}
	/**
	 * getEffectType and setEffectType read and write the cameraType field, which is separate from
	 * effectid.
	 */
	public int getEffectType() {
		return cameraType;
	}
	public void setEffectType(int cameraType) {
		this.cameraType = cameraType;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}
	
	
}
