/*
 * Holds a list of Comment entries under its own ret, msg and time header, with TypeData describing
 * each attached picture or video. Comment is also the payload of TopicCommentItem, and TypeData is
 * reused by OrderDetailBean and UserInfoBean. Comment overrides toString, hashCode and equals so
 * it can be compared and kept in hash-based collections; toString prints lcid, but hashCode and
 * equals both leave it out.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicComment implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public TopicCommentData data;

	public static class TopicCommentData implements Serializable {
		public ArrayList<Comment> list;
	}

	public static class Comment implements Serializable {
		public String id; // ": "1", //评论id
		public String typeid; // ": "2",//评论类型( 1文字 2图片 3视频 )
		public String content; // ": "帖子",//评论内容
		public String nickname; // ": "tssy",//头像用户的昵称
		public String uid; // ": "1",//头像用户id
		public String face; // 头像
		public String dateline; // ": "2014-07-23 12:07:20",//评论时间
		public String cnickname; // ": "tssy",//评论用户昵称
		public String cuid; // ": "1",//评论用户id
		public String lcid; // ": "0",//上层评论id（0表示直接评论话题回复上面的评论）

		/**
		 * typedata takes part in equals and hashCode; ArrayList compares elements with the
		 * Object.equals that TypeData inherits, so two lists match only when they hold the same
		 * TypeData objects in the same order, or are both empty.
		 */
		public ArrayList<TypeData> typedata;
		public String location;//有位置
		/**
		 * Builds a one-line dump of all twelve fields; typedata prints through ArrayList.toString,
		 * and since TypeData has no toString its elements show the default class-name-and-hash
		 * form.
		 */
		@Override
		public String toString() {
			return "Comment [cnickname=" + cnickname + ", content=" + content
					+ ", cuid=" + cuid + ", dateline=" + dateline + ", face="
					+ face + ", id=" + id + ", lcid=" + lcid + ", nickname="
					+ nickname + ", typeid=" + typeid + ", uid=" + uid + ", location="+location+", typedata=" + typedata
					+ "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((cnickname == null) ? 0 : cnickname.hashCode());
			result = prime * result
					+ ((content == null) ? 0 : content.hashCode());
			result = prime * result + ((cuid == null) ? 0 : cuid.hashCode());
			result = prime * result
					+ ((dateline == null) ? 0 : dateline.hashCode());
			result = prime * result + ((face == null) ? 0 : face.hashCode());
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime * result
					+ ((location == null) ? 0 : location.hashCode());
			result = prime * result
					+ ((nickname == null) ? 0 : nickname.hashCode());
			result = prime * result
					+ ((typedata == null) ? 0 : typedata.hashCode());
			result = prime * result
					+ ((typeid == null) ? 0 : typeid.hashCode());
			result = prime * result + ((uid == null) ? 0 : uid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing getClass rather than using instanceof means a subclass instance never
			// equals a plain Comment, even with identical fields.
			if (getClass() != obj.getClass())
				return false;
			// The cast cannot fail because the class check above has already matched.
			Comment other = (Comment) obj;
			// Each block below has the same shape: a null field matches only a null field,
			// otherwise String.equals decides.
			if (cnickname == null) {
				if (other.cnickname != null)
					return false;
			} else if (!cnickname.equals(other.cnickname))
				return false;
			if (content == null) {
				if (other.content != null)
					return false;
			} else if (!content.equals(other.content))
				return false;
			if (cuid == null) {
				if (other.cuid != null)
					return false;
			} else if (!cuid.equals(other.cuid))
				return false;
			if (dateline == null) {
				if (other.dateline != null)
					return false;
			} else if (!dateline.equals(other.dateline))
				return false;
			if (face == null) {
				if (other.face != null)
					return false;
			} else if (!face.equals(other.face))
				return false;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			if (location == null) {
				if (other.location != null)
					return false;
			} else if (!location.equals(other.location))
				return false;
			if (nickname == null) {
				if (other.nickname != null)
					return false;
			} else if (!nickname.equals(other.nickname))
				return false;
			if (typedata == null) {
				if (other.typedata != null)
					return false;
			} else if (!typedata.equals(other.typedata))
				return false;
			if (typeid == null) {
				if (other.typeid != null)
					return false;
			} else if (!typeid.equals(other.typeid))
				return false;
			if (uid == null) {
				if (other.uid != null)
					return false;
			} else if (!uid.equals(other.uid))
				return false;
			// Reached only when all eleven compared fields match; lcid plays no part, so two
			// comments differing only in lcid are equal.
			return true;
		}

	}

	/**
	 * One media attachment; width, height and times are strings, so layout math needs
	 * Integer.parseInt, which throws NumberFormatException on empty text such as a blank thumb
	 * field.
	 */
	public static class TypeData implements Serializable {
		public String url;// 图片
		public String width;// ": "276",//宽
		public String height;// ": "260",//高
		public String thumb;// ": "",//mv缩略图
		public String fileurl;// ": "",//mv路径
		public String times;// ": "",//mv时间
	}
}
