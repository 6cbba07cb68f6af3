/*
 * Stand-in for the old Sina Weibo SDK: Weibo declines here (there is no Weibo server or client),
 * so authorize answers onWeiboException on the main looper.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Weibo {

	private static Weibo instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo authorization is not available here"));
			}
		});
	}
}
