package com.zenrerel.taoren.wxapi;

/**
 * 第三方登录
 */
public interface Login {

	/** 发起登录，结果由各平台的回调送回 */
	void login();
}
