/*
 * Holds a list of InfoList entries, each a wide record of profile and listing strings plus tag and
 * thumb string lists and recent likes and comments.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoBean extends NormalBean implements Serializable {
	public ListData data;

	public static class ListData implements Serializable {
		public ArrayList<InfoList> list;
	}

	public static class InfoList implements Serializable {
		public String title;
		public String content;
		public String dateline;
		public String uid;
		public String id;
		public String face;
		public String sex;
		public String job;
		public String birthday;
		public String location;
		public String adate;
		public String distance;
		public String price;
		public String unit;
		public String typeid;
		public String lv;
		public String area;
		public String likes;
		public String buys;
		public String comments;
		public String isfollow;
		public String islike;
		public String nickname;
		public String times;
		/**
		 * tags and thumb are plain string lists, while new_like and new_comment hold NewLike and
		 * NewComment objects.
		 */
		public ArrayList<String> tags;
		public ArrayList<String> thumb;
		public ArrayList<NewLike> new_like;
		public ArrayList<NewComment> new_comment;
	}

	public static class NewComment implements Serializable {
		public String uid;
		public String face;
		public String typeid;
		/**
		 * Unlike TopicComment.Comment, NewComment holds a single TypeData rather than a list, so
		 * code moving data between the two must wrap or unwrap it.
		 */
		public TopicComment.TypeData typedata;
		public String content;

	}

	public static class NewLike implements Serializable {
		public String uid;
		public String face;
	}
}
