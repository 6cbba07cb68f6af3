/*
 * Starts a WeChat sign-in through the WeChat SDK. The constructor creates the API object for the
 * activity and registers the app id, and login() sends an authorization request for the userinfo
 * scope. If the request cannot be sent, only a log line is written.
 */
package com.zenrerel.taoren.wxapi;

import android.app.Activity;

import com.zenrerel.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * 微信登录：向微信发授权请求，微信回调的code由广播"android.intent.action.WXLoginAction"送回，
 * 再用loadUserInfo(code)取用户信息
 */
public class TencentMMLogin implements Login {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;

	public TencentMMLogin(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}

	@Override
	public void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "taoren_wx_login";
		if (!api.sendReq(req)) {
			Utils.Log("微信授权请求未发出");
		}
	}

	/**
	 * 用授权code向微信开放平台换取用户信息（阻塞，在子线程调用）。
	 * 这里没有微信开放平台可用，总是抛出异常
	 */
	public static WXUserMessage loadUserInfo(String code) throws IOException {
		throw new IOException("WeChat open platform is not reachable here, code " + code + " cannot be exchanged");
	}
}
