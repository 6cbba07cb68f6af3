/*
 * Holds a topic for its detail screen, set once by the constructor; only likes, islike and
 * isfollow can change afterward. comments and tags are stored but have no getters. data stays the
 * JSONObject passed in, unparsed, so readers pull the media keys from it according to typeid.
 */
package com.zenrerel.entity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A topic as shown on its detail screen. data holds the media: "list" of pictures for typeid 1,
 * "fileurl"/"times" for a video.
 */
public class TopicDetail {
	private String id;
	private String uid;
	private String nickname;
	private String face;
	/**
	 * getDoyen returns this stored list, not a copy.
	 */
	private ArrayList<String> doyen;
	private String thumb;
	private String dateline;
	private String typeid;
	private String comments;
	private String likes;
	private String islike;
	private String isfollow;
	private ArrayList<HashMap<String, String>> newLikes;// uid, face
	private String content;
	private ArrayList<String> tags;
	/**
	 * Mutable and returned as-is by getData, so a change made through the getter is seen by every
	 * holder.
	 */
	private JSONObject data;
	private String distance;
	private String location;
	private String lv;

	/**
	 * Nineteen arguments in field order; most are strings, so a swapped pair still compiles.
	 */
	public TopicDetail(String id, String uid, String nickname, String face,
			ArrayList<String> doyen, String thumb, String dateline,
			String typeid, String comments, String likes, String islike,
			String isfollow, ArrayList<HashMap<String, String>> newLikes,
			String content, ArrayList<String> tags, JSONObject data,
			String distance, String location, String lv) {
		this.id = id;
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
		this.doyen = doyen;
		this.thumb = thumb;
		this.dateline = dateline;
		this.typeid = typeid;
		this.comments = comments;
		this.likes = likes;
		this.islike = islike;
		this.isfollow = isfollow;
		this.newLikes = newLikes;
		this.content = content;
		this.tags = tags;
		this.data = data;
		this.distance = distance;
		this.location = location;
		this.lv = lv;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	public ArrayList<String> getDoyen() {
		return doyen;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDateline() {
		return dateline;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getLikes() {
		return likes;
	}

	/**
	 * likes is a string, so a caller changing it formats the count itself.
	 */
	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

	public ArrayList<HashMap<String, String>> getNewLikes() {
		return newLikes;
	}

	public String getContent() {
		return content;
	}

	public JSONObject getData() {
		return data;
	}

	public String getDistance() {
		return distance;
	}

	public String getLocation() {
		return location;
	}

	public String getLv() {
		return lv;
	}
}
