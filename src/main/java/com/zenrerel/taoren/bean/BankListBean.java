/*
 * Wraps the NormalBean header around a list of MyBank entries, each an id and bank string;
 * GetWithBean reuses MyBank.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BankListBean extends NormalBean implements Serializable{
	public BankListData data;

	public static class BankListData implements Serializable{
		public ArrayList<MyBank> list;
	}

	public static class MyBank implements Serializable{
		public String id;
		public String bank;
	}
}
