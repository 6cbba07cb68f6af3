/*
 * Holds a username and password pair under data of the shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class HxUserInfo extends NormalBean implements Serializable{
	public HXData data;
	
	public static class HXData implements Serializable{
		public String password;
		public String username;
	}
}
