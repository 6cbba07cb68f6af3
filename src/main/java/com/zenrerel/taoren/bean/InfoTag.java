/*
 * Holds a list of Tag entries, each a tagname and id; SInfoTag reuses Tag for its per-category tag
 * lists.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoTag extends NormalBean implements Serializable{
	public TagData data;
	
	public static class TagData implements Serializable{
		public ArrayList<Tag> tag;
	}
	
	public static class Tag implements Serializable{
		public String tagname;
		public String id;
	}
}
