/*
 * Holds the single order_sn string returned under data of the shared reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class DoBuyBean extends NormalBean implements Serializable{
	public DoBuyData data;

	public static class DoBuyData implements Serializable{
		public String order_sn;
	}
}
