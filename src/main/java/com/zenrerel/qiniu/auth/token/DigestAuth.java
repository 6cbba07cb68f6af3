/*
 * Signs data with the given Mac, or with one built from Constant's access and secret keys when mac
 * is null.
 */
package com.zenrerel.qiniu.auth.token;

import com.zenrerel.utils.Constant;

public class DigestAuth {
	/**
	 * 用mac对数据进行签名，mac为空时使用默认的key
	 * 
	 * @param mac
	 * @param data
	 * @throws AuthException
	 */
	public static String signWithData(Mac mac, byte[] data) throws AuthException {
		if(mac == null){
			mac = new Mac(Constant.ACCESS_KEY, Constant.SECRET_KEY);
		}
		return mac.signWithData(data);
	}
}
