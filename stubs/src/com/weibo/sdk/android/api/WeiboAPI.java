/*
 * Stand-in for the old Sina Weibo SDK: Weibo declines here (there is no Weibo server), so every
 * API request answers onError with a WeiboException on the main looper.
 */
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	protected void decline(final String what, final RequestListener listener) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new WeiboException(what + ": the Weibo API is not available here"));
			}
		});
	}
}
