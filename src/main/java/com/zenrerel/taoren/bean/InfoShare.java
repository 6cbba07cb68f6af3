/*
 * Holds one Info block of title, content, url, thumb and id strings, nested under data of the
 * shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class InfoShare extends NormalBean implements Serializable {
	public InfoShareData data;

	public static class InfoShareData implements Serializable {
		public Info info;
	}

	public static class Info implements Serializable {
		public String title;
		public String content;
		public String url;
		public String thumb;
		public String id;
	}
}
