/*
 * Stores the Weibo OAuth result and profile in preferences and reads them back. auth writes the
 * token and its expiry, initSinaWeibo tests that expiry, and getAccessToken rebuilds a token from
 * the same keys for getuserinfo. The singleton holds only the application context; all other state
 * lives in PreferenceUtil, so it survives restarts.
 */
package com.zenrerel.sina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 新浪微博授权和用户信息，结果保存在PreferenceUtil里：
 * SINA_ACCESS_TOKEN、SINA_EXPIRES_TIME、SINA_UID、SINA_REMIND_IN、SINA_USER_NAME、SINA_USER_SEX、PREF_SINA_profile_image_url
 */
public class SinaWeiboUtil {

	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	private static SinaWeiboUtil instance;

	private Context mContext;

	private SinaWeiboUtil(Context context) {
		mContext = context;
	}

	/**
	 * 第一次调用时的context决定实例（取其ApplicationContext），之后传入的context不再使用
	 */
	public static synchronized SinaWeiboUtil getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton never holds an activity alive.
			instance = new SinaWeiboUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 授权：成功时保存access_token等，成功失败都回调onResult
	 */
	public void auth(final WeiboListener listener) {
		Weibo.getInstance(APP_KEY).authorize(mContext, new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				PreferenceUtil pUtil = PreferenceUtil.getInstance(mContext);
				// These keys are the ones initSinaWeibo and getAccessToken read back, so renaming
				// one breaks both.
				pUtil.saveString("SINA_ACCESS_TOKEN", values.getString("access_token"));
				// expires_in is in seconds and is turned into an absolute time in ms. For example,
				// "3600" saved at time T gives T + 3,600,000.
				pUtil.saveLong("SINA_EXPIRES_TIME", System.currentTimeMillis()
						+ Long.parseLong(values.getString("expires_in")) * 1000);
				pUtil.saveString("SINA_UID", values.getString("uid"));
				pUtil.saveString("SINA_REMIND_IN", values.getString("remind_in"));
				listener.onResult();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Utils.Log("新浪微博授权失败:" + e.getMessage());
				listener.onResult();
			}
		});
	}

	/**
	 * 保存的access_token是否仍在有效期内，结果回调init
	 */
	public void initSinaWeibo(WeiboListener listener) {
		PreferenceUtil pUtil = PreferenceUtil.getInstance(mContext);
		String token = pUtil.getString("SINA_ACCESS_TOKEN", "");
		long expiresTime = pUtil.getLong("SINA_EXPIRES_TIME", 0);
		// An unset expiry defaults to 0, which is always in the past, so a token that was never
		// saved reads as invalid.
		listener.init(!TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis());
	}

	/**
	 * 获取用户昵称、性别（1男 2女）和头像，保存后回调onResult，请求失败时也回调onResult
	 */
	public void getuserinfo(long uid, final WeiboListener listener) {
		// The token comes from preferences, so auth must have stored one first; otherwise it is
		// built from an empty string.
		new UsersAPI(getAccessToken()).show(uid, new RequestListener() {

			@Override
			public void onComplete(String response) {
				try {
					JSONObject user = new JSONObject(response);
					PreferenceUtil pUtil = PreferenceUtil.getInstance(mContext);
					// optString returns "" for absent keys, so missing fields are stored as empty
					// strings.
					pUtil.saveString("SINA_USER_NAME", user.optString("screen_name"));
					// Any gender other than "m", including a missing one, is stored as "2".
					pUtil.saveString("SINA_USER_SEX", "m".equals(user.optString("gender")) ? "1" : "2");
					pUtil.saveString("PREF_SINA_profile_image_url", user.optString("profile_image_url"));
					listener.onResult();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

			@Override
			public void onIOException(IOException e) {
				Utils.Log("获取新浪微博用户信息失败:" + e.getMessage());
				listener.onResult();
			}

			@Override
			public void onError(WeiboException e) {
				Utils.Log("获取新浪微博用户信息失败:" + e.getMessage());
				listener.onResult();
			}
		});
	}

	/**
	 * 授权不会打开微博客户端（SSO），没有要转交的结果
	 */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}

	private Oauth2AccessToken getAccessToken() {
		PreferenceUtil pUtil = PreferenceUtil.getInstance(mContext);
		// Builds a fresh token on each call, so it reflects the latest auth; only the token and
		// expiry are set.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pUtil.getString("SINA_ACCESS_TOKEN", ""));
		token.setExpiresTime(pUtil.getLong("SINA_EXPIRES_TIME", 0));
		return token;
	}
}
