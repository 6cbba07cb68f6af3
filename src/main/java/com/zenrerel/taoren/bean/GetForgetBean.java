/*
 * Holds a data block with one Bank of account_name, account and bank_name strings under the shared
 * reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class GetForgetBean extends NormalBean implements Serializable {
	public GetForgetData data;

	public static class GetForgetData implements Serializable {
		public Bank bank;
	}

	public static class Bank implements Serializable {
		public String account_name;
		public String account;
		public String bank_name;
	}
}
