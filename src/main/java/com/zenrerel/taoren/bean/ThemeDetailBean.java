/*
 * Holds one Theme with its picture, title, counter strings, tdesc, isjoin flag and a list of User
 * entries.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*
"theme": { "picture": "...",
	  "title": "话题测试",
	   "topics": "36", 
	   "joins": "2", 
	   "hits": "0", 
	   "tdesc": "测试吗？", 
	   "isjoin": "0", "user": [ {"uid": "1", "face": "..."}
, 	 {"uid": "2", "face": "..." } ]  } }*/
public class ThemeDetailBean extends NormalBean implements Serializable {
	public ThemeData data;

	public static class ThemeData implements Serializable {
		public Theme theme;
	}

	public static class Theme implements Serializable {
		public String picture;
		public String title;
		public String topics;
		public String joins;
		public String hits;
		public String tdesc;
		public String isjoin;
		public ArrayList<User> user;
	}

	/**
	 * This User has only uid and face, unlike ForBuyBean.User which adds nickname, so the two
	 * types cannot be swapped.
	 */
	public static class User implements Serializable {
		public String uid;
		public String face;
	}
}
