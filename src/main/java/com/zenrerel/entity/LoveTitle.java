package com.zenrerel.entity;

/**
 * One topic thumbnail shown in a circle's strip; id is the topic id.
 */
public class LoveTitle {
	private String id;
	private String thumb;

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}
}
