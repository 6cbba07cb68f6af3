package com.zenrerel.sina;

/**
 * 新浪微博操作的回调，按需重写
 */
public class WeiboListener {

	/** 授权或获取用户信息结束（授权是否成功看SINA_ACCESS_TOKEN是否为空） */
	public void onResult() {
	}

	/** initSinaWeibo的结果：保存的access_token是否仍有效 */
	public void init(boolean success) {
	}
}
