package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * "list": [ { "uid": "4", //用户id "face": "...", //购买者头像
 * "dateline": "2014-07-29 13:21:01", //下单时间 "nickname": "...", //购买者昵称
 * "nums": "1", //购买数量 "amount": "40.00" //金钱( 元 ) } ]
 */

public class BuyListBean extends NormalBean implements Serializable {
	public BuyListData data;

	public static class BuyListData implements Serializable {
		public ArrayList<Buyer> list;
	}

	/**
	 * One purchase. nums and amount are strings such as "1" and "40.00", so parse them before any
	 * arithmetic.
	 */
	public static class Buyer implements Serializable {
		public String uid;
		public String face;
		public String dateline;
		public String nickname;
		public String nums;
		public String amount;
	}
}
