/*
 * Carries a payid plus a PayData block whose nonce, prepay id, package value, sign and timestamp
 * are all strings.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class BuyInfoBean extends NormalBean implements Serializable {
	public BuyInfoData data;

	public static class BuyInfoData implements Serializable {
		public String payid;
		public PayData paydata;
	}

	public static class PayData implements Serializable {
		public String noncestr;
		public String prepayid;
		/**
		 * Named packageValue because package is a reserved word in Java and cannot be a field
		 * name.
		 */
		public String packageValue;
		public String sign;
		public String timestamp;
	}
}
