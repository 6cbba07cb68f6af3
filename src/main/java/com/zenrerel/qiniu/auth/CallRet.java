package com.zenrerel.qiniu.auth;

/**
 * 通用协议返回值的处理类。
 */
public abstract class CallRet {

	/**
	 * 访问成功的返回值调用。
	 * @param response 网络返回的 bytes。
	 */
	public abstract void onSuccess(byte[] response);

	/**
	 * 访问失败的返回值调用。
	 * @param ex 访问过程中产生的异常。
	 */
	public abstract void onFailure(Exception ex);

	/**
	 * 无数据的成功回调，默认不做处理。
	 */
	public void onSuccess() {
		// do nothing
	}
}
