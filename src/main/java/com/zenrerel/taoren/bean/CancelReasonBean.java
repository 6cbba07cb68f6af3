/*
 * Holds a reply whose data gives one info string and a list of Reason entries, each pairing an id
 * with text.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CancelReasonBean extends NormalBean implements Serializable {
	public CancelData data;

	public static class CancelData implements Serializable {
		public ArrayList<Reason> reason;
		public String info;
	}

	public static class Reason implements Serializable {
		public String id;
		public String text;
	}
}
