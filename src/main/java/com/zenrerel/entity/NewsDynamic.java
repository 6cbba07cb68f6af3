package com.zenrerel.entity;

/**
 * One news entry; content is a JSON string whose keys depend on typeid.
 */
public class NewsDynamic {
	private String typeid;
	private String content;
	private String dateline;

	public String getTypeid() {
		return typeid;
	}

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}
}
