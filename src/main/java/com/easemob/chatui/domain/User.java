/*
 * A chat user: the account name given at construction, with nickname and avatar set later.
 */
package com.easemob.chatui.domain;

/**
 * 聊天用户：环信用户名（即uid）、昵称和头像
 */
public class User {

	private String username;
	private String nick;
	private String avatar;

	public User(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
