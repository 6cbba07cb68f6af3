/*
 * Holds one GtBuyData: the me and adduser users from ForBuyBean plus order_sn, title, price, unit,
 * nums, amount, dateline and remark strings.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class GetBuyBean extends NormalBean implements Serializable{
	public GtBuyData data;

	public static class GtBuyData implements Serializable{
		public ForBuyBean.User me;
		public ForBuyBean.User adduser;
		public String order_sn;
		public String title;
		public String price;
		public String unit;
		public String nums;
		public String amount;
		public String dateline;
		public String remark;
	}
}
