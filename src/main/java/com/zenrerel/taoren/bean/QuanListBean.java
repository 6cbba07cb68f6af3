/*
 * Holds a list of QuanData entries with id, sortid, an isjoin flag string, title and thumb, under
 * the shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuanListBean extends NormalBean{
	public QaListData data;
	
	public static class QaListData implements Serializable{
		public ArrayList<QuanData> list;
	}
	
	public static class QuanData implements Serializable{
		public String id;
		public String sortid;
		public String isjoin;
		public String title;
		public String thumb;
	}
}
