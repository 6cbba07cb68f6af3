package com.zenrerel.entity;

/**
 * A circle in a user's list: picture, counters and whether the viewer has joined it.
 */
public class UserLovesItem {
	private String id;
	private String title;
	private String picture;
	private String topics;// 话题数
	private String joins;// 圈友数
	private String isjoin;// 1已加入 0未加入

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getTopics() {
		return topics;
	}

	public String getJoins() {
		return joins;
	}

	public void setJoins(String joins) {
		this.joins = joins;
	}

	public String getIsjoin() {
		return isjoin;
	}

	public void setIsjoin(String isjoin) {
		this.isjoin = isjoin;
	}
}
