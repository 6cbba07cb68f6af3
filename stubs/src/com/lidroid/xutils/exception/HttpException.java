/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: the failure handed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 服务器返回非2xx状态码 */
	public HttpException(int exceptionCode, String detailMessage) {
		super(exceptionCode + " " + detailMessage);
	}

	/** 网络/IO错误 */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
