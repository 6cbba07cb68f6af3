/* Stand-in for the Tencent (QQ) open SDK (QQ sign-in declines here): the QQ open API cannot be reached. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
