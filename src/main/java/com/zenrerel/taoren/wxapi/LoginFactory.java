/*
 * Builds the WeChat Login for a given activity.
 */
package com.zenrerel.taoren.wxapi;

import android.app.Activity;

/**
 * 第三方登录工厂
 */
public class LoginFactory {

	public Login getTencentMMLogin(Activity activity) {
		return new TencentMMLogin(activity);
	}
}
