/*
 * Checked exception carrying a message and the underlying signing failure as its cause.
 */
package com.zenrerel.qiniu.auth.token;

/**
 * 签名失败（密钥不可用等）。
 */
public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
