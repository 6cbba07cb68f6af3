/*
 * Read-only except for isfollow: there is no declared constructor and no setter for the other
 * fields, so they keep whatever values the object was created with.
 */
package com.zenrerel.entity;

/**
 * A follower, as listed by FansAdapter.
 */
public class Fans {
	private String uid;
	private String face;
	private String signature;
	private String nickname;
	private String sex;// 1男 2女
	private String isfollow;// 1已关注 0未关注

	public String getUid() {
		return uid;
	}

	public String getFace() {
		return face;
	}

	public String getSignature() {
		return signature;
	}

	public String getNickName() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}
}
