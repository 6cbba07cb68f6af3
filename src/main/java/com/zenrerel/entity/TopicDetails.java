/*
 * Carries one comment's nine string fields and has no setters, so values are fixed at
 * construction. It implements Serializable so an instance can go into an Intent extra. Outside
 * code can read only the author uid, face and content; the other fields appear only in toString.
 */
package com.zenrerel.entity;

import java.io.Serializable;

/**
 * A new comment on a topic, sent as the "comment" extra of the REFRESH_COMMENT broadcast.
 */
public class TopicDetails implements Serializable {
	private String id;
	private String uid;
	private String nickname;
	private String face;
	private String dateline;
	private String content;
	private String cuid;// 被回复用户id
	private String cnickname;// 被回复用户昵称
	private String location;

	/**
	 * All nine arguments are strings stored in field order with no checks, so swapping two of them
	 * still compiles.
	 */
	public TopicDetails(String id, String uid, String nickname, String face,
			String dateline, String content, String cuid, String cnickname,
			String location) {
		this.id = id;
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
		this.dateline = dateline;
		this.content = content;
		this.cuid = cuid;
		this.cnickname = cnickname;
		this.location = location;
	}

	public String getUid() {
		return uid;
	}

	public String getFace() {
		return face;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "TopicDetails [id=" + id + ", uid=" + uid + ", nickname="
				+ nickname + ", face=" + face + ", dateline=" + dateline
				+ ", content=" + content + ", cuid=" + cuid + ", cnickname="
				+ cnickname + ", location=" + location + "]";
	}
}
