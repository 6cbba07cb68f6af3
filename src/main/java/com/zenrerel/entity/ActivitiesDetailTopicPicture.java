/*
 * Holds the values passed to its constructor as strings. Only comments and likes can be changed
 * later, so a screen can update the counts in place. uid has no getter and appears only in
 * toString.
 */
package com.zenrerel.entity;

/**
 * One topic picture in a circle's grid: its thumbnail, the poster's face and the counters.
 */
public class ActivitiesDetailTopicPicture {
	private String id;
	private String uid;
	private String thumb;
	private String comments;
	private String likes;
	private String face;
	private String pics;// 图片张数

	public ActivitiesDetailTopicPicture(String id, String uid, String thumb,
			String comments, String likes, String face, String pics) {
		this.id = id;
		this.uid = uid;
		this.thumb = thumb;
		this.comments = comments;
		this.likes = likes;
		this.face = face;
		this.pics = pics;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getComments() {
		return comments;
	}

	/**
	 * Counts are strings, so a caller changing one formats the number itself.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getFace() {
		return face;
	}

	public String getPics() {
		return pics;
	}

	@Override
	public String toString() {
		return "ActivitiesDetailTopicPicture [id=" + id + ", uid=" + uid
				+ ", thumb=" + thumb + ", comments=" + comments + ", likes="
				+ likes + ", face=" + face + ", pics=" + pics + "]";
	}
}
