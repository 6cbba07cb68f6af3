/*
 * Read-only holder for a WeChat user's union id, nickname, sex code and avatar URL; it has getters
 * only.
 */
package com.zenrerel.taoren.wxapi;

/**
 * 微信用户信息（sns/userinfo的返回）
 */
public class WXUserMessage {

	private String unionid;
	private String nickname;
	/** 1男 2女 */
	private String sex;
	private String headimgurl;

	public String getUnionid() {
		return unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
