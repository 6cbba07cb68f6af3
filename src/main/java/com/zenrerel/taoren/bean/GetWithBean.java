/*
 * Holds a withdraw string and a bank list that reuses BankListBean.MyBank entries.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetWithBean extends NormalBean implements Serializable{
	public GetWithData data;

	public static class GetWithData implements Serializable{
		public String withdraw;
		public ArrayList<BankListBean.MyBank> bank;
	}
}
