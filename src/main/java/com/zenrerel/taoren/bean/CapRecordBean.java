/*
 * Holds a reply whose data pairs one Capital summary of income and withdraw figures with a list of
 * Detail records.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CapRecordBean extends NormalBean implements Serializable {
	public CapRecordData data;

	public static class CapRecordData implements Serializable {
		public Capital capital;
		public ArrayList<Detail> list;
	}

	public static class Detail implements Serializable {
		public String id;
		public String uid;
		public String face;
		public String nickname;
		public String type;
		/**
		 * change_num, like every figure here, is a string, so it must be parsed before any
		 * arithmetic and non-numeric text handled.
		 */
		public String change_num;
		public String remark;
		public String dateline;
	}

	public static class Capital implements Serializable {
		public String income;
		public String withdraw;
	}
}
