package com.zenrerel.sina;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 新浪微博接口：发带网络图片的微博
 */
public class SinaWeiboAPI {

	private Oauth2AccessToken accessToken;

	public SinaWeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 发一条微博，图片为网络地址
	 * @param content 微博内容
	 * @param url 图片地址
	 * @param lat 纬度，可为null
	 * @param lon 经度，可为null
	 */
	public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
		new StatusesAPI(accessToken).uploadUrlText(content, url, lat, lon, listener);
	}
}
