/*
 * Creates a single HttpUtils the first time it is asked for; the class lock stops two threads from
 * both creating one.
 */
package com.zenrerel.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用一个 HttpUtils，各处请求前设置的 cookie 都在这一个对象上。
 */
public class HttpHelper {

	private static HttpUtils httpUtils;

	private HttpHelper() {
	}

	public static synchronized HttpUtils getInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
