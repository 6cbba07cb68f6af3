/*
 * Holds a translation reply: from and to codes plus a trans_result list pairing each src text with
 * its dst output.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaiduTranslate implements Serializable {
	public ArrayList<Trans> trans_result;
	public String from;
	public String to;

	public static class Trans implements Serializable {
		public String src;
		public String dst;
	}
}
