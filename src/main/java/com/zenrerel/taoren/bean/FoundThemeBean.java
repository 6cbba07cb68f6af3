/*
 * Holds a themes string and a list of ThemeData, each carrying counters, a lasttime and a list of
 * ThemeTopic thumbnails.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FoundThemeBean extends NormalBean implements Serializable {
	public ThemeListData data;

	public static class ThemeListData implements Serializable {
		public String themes;
		public ArrayList<ThemeData> list;
	}

	/**
	 * RandQuanBean reuses ThemeData, so its field set must suit both replies.
	 */
	public static class ThemeData implements Serializable {
		public String id;
		public String title;
		public String hits;
		public String topics;
		public String joins;
		public String lasttime;
		public ArrayList<ThemeTopic> topic;
	}

	public static class ThemeTopic implements Serializable {
		public String id;
		public String thumb;
	}
}
