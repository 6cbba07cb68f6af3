package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WithdrawBean extends NormalBean implements Serializable {
	public WithdrawData data;

	/**
	 * withdraw is the total withdrawn so far, as a string.
	 */
	public static class WithdrawData implements Serializable {
		public String withdraw;
		public ArrayList<DrawDetail> list;
	}

	public static class DrawDetail implements Serializable {
		public String title;
		public String state;// 状态名
		public String dateline;
		public String amount;
	}
}
