/*
 * Holds a user's profile header as fifteen strings, counts and flags included, all set once
 * through a positional constructor. Only isfollow can be changed afterwards. topics, likes and
 * loves have no getter.
 */
package com.zenrerel.entity;

/**
 * A user's profile header. Cached as JSON under "userInfo_cache_"+uid.
 */
public class UserInfoDetail {
	private String uid;
	private String nickname;
	private String face;
	private String signature;
	private String fans;
	private String follow;
	private String topics;
	private String likes;
	private String sex;// 1男 2女
	private String isfollow;
	private String loves;// 加入的圈子数 (themes)
	private String city;
	private String province;
	private String lv;
	private String background;

	/**
	 * Fifteen string arguments in field order, stored with no checks. Counts such as fans arrive
	 * as text, so callers must parse them if they need numbers.
	 */
	public UserInfoDetail(String uid, String nickname, String face,
			String signature, String fans, String follow, String topics,
			String likes, String sex, String isfollow, String loves,
			String city, String province, String lv, String background) {
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
		this.signature = signature;
		this.fans = fans;
		this.follow = follow;
		this.topics = topics;
		this.likes = likes;
		this.sex = sex;
		this.isfollow = isfollow;
		this.loves = loves;
		this.city = city;
		this.province = province;
		this.lv = lv;
		this.background = background;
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

	public String getSignature() {
		return signature;
	}

	public String getFans() {
		return fans;
	}

	public String getFollow() {
		return follow;
	}

	public String getSex() {
		return sex;
	}

	public String getIsfollow() {
		return isfollow;
	}

	/**
	 * Stores the new follow flag as given; no other field changes with it.
	 */
	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getLv() {
		return lv;
	}

	public String getBackground() {
		return background;
	}
}
