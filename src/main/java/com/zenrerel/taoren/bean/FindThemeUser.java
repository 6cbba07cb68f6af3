/*
 * Holds a user list under data, reusing ForBuyBean.User so each entry has uid, face and nickname.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FindThemeUser extends NormalBean implements Serializable{
	public FindUserData data;

	public static class FindUserData implements Serializable{
		public ArrayList<ForBuyBean.User> user;
	}
}
