/*
 * Built once from its constructor and has no setters. getContent returns the stored list itself,
 * so entries a caller adds or changes are seen by every holder of this object.
 */
package com.zenrerel.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Likes received by one topic; content holds the likers as maps with "uid" and "face".
 */
public class NewsLike {
	private String tid;
	private String picture;
	private String dateline;
	private String nums;
	private ArrayList<HashMap<String, String>> content;

	public NewsLike(String tid, String picture, String dateline, String nums,
			ArrayList<HashMap<String, String>> content) {
		this.tid = tid;
		this.picture = picture;
		this.dateline = dateline;
		this.nums = nums;
		this.content = content;
	}

	public String getTid() {
		return tid;
	}

	public String getPicture() {
		return picture;
	}

	public String getDateline() {
		return dateline;
	}

	public String getNums() {
		return nums;
	}

	public ArrayList<HashMap<String, String>> getContent() {
		return content;
	}
}
