/* Stand-in for the Easemob IM SDK (no IM server here): the exception its blocking calls throw. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
