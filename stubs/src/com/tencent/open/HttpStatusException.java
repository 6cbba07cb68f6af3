/* Stand-in for the Tencent (QQ) open SDK (QQ sign-in declines here): an open-API answer with a bad HTTP status. */
package com.tencent.open;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;
}
