/*
 * Holds one User with nickname and face under data; this User differs from ForBuyBean.User, having
 * no uid.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class HxUserNF extends NormalBean implements Serializable{
	public NFData data;
	
	public static class NFData implements Serializable{
		public User user;
	}
	
	public static class User implements Serializable{
		public String nickname;
		public String face;
	}
}
