/*
 * Holds a realname, an isone flag kept as a string, and a list of bank strings under the shared
 * reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CapBankBean extends NormalBean implements Serializable {
	public CapBankData data;

	public static class CapBankData implements Serializable {
		public String realname;
		public ArrayList<String> bank;
		public String isone;
	}
}
