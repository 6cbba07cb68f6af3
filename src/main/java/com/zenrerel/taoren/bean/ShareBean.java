/*
 * Holds one Topic of theme_name, content, thumb, url and id strings, nested under data of the
 * shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class ShareBean extends NormalBean implements Serializable {
	public TopicData data;

	public static class TopicData implements Serializable {// 分享
															// 话题
		public Topic topic;
	}

	public static class Topic implements Serializable {
		public String theme_name;
		public String content;
		public String thumb;
		public String url;
		public String id;
	}
}
