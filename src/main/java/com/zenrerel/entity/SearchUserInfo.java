/*
 * Id, nickname and face are set once by the constructor and, with no setters, never change.
 */
package com.zenrerel.entity;

/**
 * A recommended or searched user.
 */
public class SearchUserInfo {
	private String uid;
	private String nickname;
	private String face;

	public SearchUserInfo(String uid, String nickname, String face) {
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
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
}
