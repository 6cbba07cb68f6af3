package com.zenrerel.entity;

import java.util.List;

/**
 * A circle with its topic count and a few topic thumbnails.
 */
public class FoundLovesItem {
	private String id;
	private String title;
	private String topic;// 话题数
	private List<LoveTitle> list;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic() {
		return topic;
	}

	public List<LoveTitle> getList() {
		return list;
	}
}
