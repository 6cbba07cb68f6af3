/*
 * Holds a BuyData block with two User entries, me and adduser, plus title, price, unit and a list
 * of PayType options.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ForBuyBean extends NormalBean implements Serializable {
	public BuyData data;

	public static class BuyData implements Serializable {
		public User me;
		public User adduser;
		public String title;
		public String price;
		public String unit;
		public ArrayList<PayType> pay;
	}

	public static class PayType implements Serializable {
		public String payid;
		public String name;
	}

	/**
	 * User is reused by FindThemeUser, GetBuyBean and OrderDetailBean, so changing its fields
	 * changes all of them.
	 */
	public static class User implements Serializable {
		public String uid;
		public String face;
		public String nickname;
	}
}
