/*
 * Holds a list of Banner entries under data, each with id, ad_name, ad_type, ad_value and picture
 * kept as strings.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoBanner extends NormalBean implements Serializable {
	public BannerData data;

	public static class BannerData implements Serializable {
		public ArrayList<Banner> banner;
	}

	public static class Banner implements Serializable {
		public String id;
		public String ad_name;
		public String ad_type; // 4表示推荐位,只显示
		public String ad_value; // 推荐位id
		public String picture;
	}
}
