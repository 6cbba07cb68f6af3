/*
 * Built from fourteen strings, but only the four message switches have getters; the other profile
 * fields are stored without any accessor. There are no setters, so a changed switch means building
 * a new object.
 */
package com.zenrerel.entity;

/**
 * The signed-in user's profile with the four message switches ("1" on, else off).
 */
public class PersonalInfo {
	private String uid;
	private String mobile;
	private String nickname;
	private String province;
	private String city;
	private String face;
	private String birthday;
	private String signature;
	private String lv;
	private String scores;
	private String like_msg;
	private String follow_msg;
	private String rec_msg;
	private String sys_msg;

	/**
	 * The arguments follow the field order, ending with the like, follow, rec and sys switches.
	 */
	public PersonalInfo(String uid, String mobile, String nickname,
			String province, String city, String face, String birthday,
			String signature, String lv, String scores, String like_msg,
			String follow_msg, String rec_msg, String sys_msg) {
		this.uid = uid;
		this.mobile = mobile;
		this.nickname = nickname;
		this.province = province;
		this.city = city;
		this.face = face;
		this.birthday = birthday;
		this.signature = signature;
		this.lv = lv;
		this.scores = scores;
		this.like_msg = like_msg;
		this.follow_msg = follow_msg;
		this.rec_msg = rec_msg;
		this.sys_msg = sys_msg;
	}

	public String getLike_msg() {
		return like_msg;
	}

	public String getFollow_msg() {
		return follow_msg;
	}

	public String getRec_msg() {
		return rec_msg;
	}

	public String getSys_msg() {
		return sys_msg;
	}
}
