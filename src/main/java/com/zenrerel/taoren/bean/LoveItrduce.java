/*
 * Shares nested class names with LoveDetail, but this LoveDetailLove holds only content, title and
 * category, so the two types are not interchangeable.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class LoveItrduce implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public LoveDetailData data;

	public static class LoveDetailData implements Serializable {
		public LoveDetailLove love;
	}

	public static class LoveDetailLove implements Serializable {
		public String content;
		public String title;
		public String category;
	}

}
