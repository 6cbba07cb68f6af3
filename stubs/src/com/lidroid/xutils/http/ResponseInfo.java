/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: the body and headers of a 2xx answer. */
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {

	private final Header[] headers;

	/** 响应内容 */
	public final T result;

	ResponseInfo(Header[] headers, T result) {
		this.headers = headers;
		this.result = result;
	}

	public Header[] getAllHeaders() {
		return headers;
	}
}
