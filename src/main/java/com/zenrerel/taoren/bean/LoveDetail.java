/*
 * Declares its own ret, msg and time header rather than extending NormalBean, then nests one
 * LoveDetailLove under data.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LoveDetail implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public LoveDetailData data;

	public static class LoveDetailData implements Serializable {
		public LoveDetailLove love;
	}

	public static class LoveDetailLove implements Serializable {
		public String picture;
		public String title;
		public String topics;
		public String joins;
		/**
		 * ischeckin and isjoin are flag strings, so callers compare them as text rather than
		 * reading booleans.
		 */
		public String ischeckin;
		public String isjoin;
		public String remark;
		public ArrayList<LoveDetailManage> manage;
	}

	public static class LoveDetailManage implements Serializable {
		public String uid;
		public String face;
		public String nickname;
	}
}
