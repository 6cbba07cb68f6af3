/* Stand-in for the old Sina Weibo SDK (Weibo declines here): the answer to a Weibo API request. */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
