/*
 * Holds a list of AdData entries, each with picture, ad_type, ad_value, ad_name, title and themeid
 * strings, under the shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuanAdBean extends NormalBean implements Serializable{
	public AdListData data;
	
	public static class AdListData implements Serializable{
		public ArrayList<AdData> ad;
	}
	
	public static class AdData implements Serializable{
		public String picture;
		public String ad_type;
		public String ad_value;
		public String ad_name;
		public String title;
		public String themeid;
	}
}
