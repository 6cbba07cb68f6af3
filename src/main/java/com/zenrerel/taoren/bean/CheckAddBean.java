/*
 * Declares its own ret, msg and time instead of extending NormalBean, then holds a list of state
 * and msg pairs.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckAddBean implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public CheckList data;

	public static class CheckList implements Serializable {
		public ArrayList<CheckAdd> list;
	}

	public static class CheckAdd implements Serializable {
		public String state;
		public String msg;
	}
}
