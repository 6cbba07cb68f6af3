/*
 * Holds a user row as eleven strings set once by the constructor; with no setters, none of them
 * change afterward. isfollow and lv have no getters and show up only through toString.
 */
package com.zenrerel.entity;

/**
 * A user row in the people lists (lovers, likers, followings).
 */
public class FoundDoyen {
	private String uid;
	private String nickname;
	private String face;
	private String province;
	private String city;
	private String sex;// 1男 2女
	private String isfollow;
	private String lv;
	private String distance;
	private String logintime;// 最后登录时间
	private String signature;

	/**
	 * The arguments must follow the field order; all of them are strings, so a swapped pair still
	 * compiles.
	 */
	public FoundDoyen(String uid, String nickname, String face,
			String province, String city, String sex, String isfollow,
			String lv, String distance, String logintime, String signature) {
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
		this.province = province;
		this.city = city;
		this.sex = sex;
		this.isfollow = isfollow;
		this.lv = lv;
		this.distance = distance;
		this.logintime = logintime;
		this.signature = signature;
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

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getSex() {
		return sex;
	}

	public String getDistance() {
		return distance;
	}

	public String getLogintime() {
		return logintime;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, the ones without getters included, so the whole
		// row can be read in one string.
		return "FoundDoyen [uid=" + uid + ", nickname=" + nickname + ", face="
				+ face + ", province=" + province + ", city=" + city
				+ ", sex=" + sex + ", isfollow=" + isfollow + ", lv=" + lv
				+ ", distance=" + distance + ", logintime=" + logintime
				+ ", signature=" + signature + "]";
	}
}
