/*
 * Holds one Info record under data, close to UserInfoBean.InfoList but with extra isbuy, isself
 * and isfree flags, a cost, and a nested uinfoData picture list in place of thumb and new_comment.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoEdit extends NormalBean implements Serializable {
	public InfoData data;

	public static class InfoData implements Serializable {
		public Info info;
	}

	public static class Info implements Serializable {
		public String title;
		public String content;
		/**
		 * This inner data is a uinfoData, separate from the outer InfoData data field, so pictures
		 * are reached as data.info.data.list.
		 */
		public uinfoData data;
		public String dateline;
		public String uid;
		public String id;
		public String face;
		public String islike;
		public String isbuy;
		public String isself;
		public String isfree;
		public String sex;
		public String job;
		public String birthday;
		public String location;
		public String area;
		public String adate;
		public String likes;
		public String isfollow;
		public String comments;
		public String buys;
		public String price;
		public String unit;
		public String cost;
		public String distance;
		public String typeid;
		public ArrayList<uinfoNewLike> new_like;
		public ArrayList<String> tags;
		public String nickname;
	}
	
	/**
	 * Keeps height and width as strings beside each picture; Integer.parseInt throws on empty
	 * text, so check before sizing.
	 */
	public static class uinfoDataL implements Serializable{
		public String picture;
		public String height;
		public String width;
	}
	
	public static class uinfoData implements Serializable{
		public ArrayList<uinfoDataL> list;
	}
	
	/**
	 * Has the same uid and face fields as UserInfoBean.NewLike but is a separate type.
	 */
	public static class uinfoNewLike implements Serializable{
		public String uid;
		public String face;
	}

}
