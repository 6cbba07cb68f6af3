/* Stand-in for the old Sina Weibo SDK (Weibo declines here): posting statuses. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts a status with a picture given by URL. */
	public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
		decline("statuses/upload_url_text", listener);
	}
}
