package com.zenrerel.effectimage.camera;

/**
 * One video of the media store, as VideoProvider lists it.
 */
public class Video {

	private int id;
	private String path;
	private String displayName;
	/** bytes */
	private long size;

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
