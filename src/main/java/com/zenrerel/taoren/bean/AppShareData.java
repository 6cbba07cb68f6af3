/*
 * Holds a reply nested as data then share, whose Share leaf carries content, a link_url and a
 * picture, all as strings.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class AppShareData extends NormalBean implements Serializable {
	public ShareData data;
	
	public static class ShareData implements Serializable{
		public Share share;
	}

	public static class Share implements Serializable {
		public String content;
		public String link_url;
		public String picture;
	}
}
