/*
 * Turns a long URL into a short one and reports the result once through OnDownListener. A
 * preference entry keyed by the long URL is checked first. On a miss, the URL is POSTed to a
 * shortening service, and a reply whose status is "0" is cached as raw JSON. On every failure path
 * tinyurl is set to the long URL itself, so callers always get a usable link.
 */
package com.zenrerel.net;

import com.zenrerel.taoren.App;
import com.zenrerel.taoren.bean.DWZBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class shortUrlUtil {

	/**
	 * Shared by every call, and each path reassigns or mutates it before handing it to the
	 * listener. A bean kept by a caller can therefore change on a later call.
	 */
	protected static DWZBean dwzBean = new DWZBean();

	public static void getShortUrl(final String longUrl,final OnDownListener listener) {
		try {
			//先读缓存
			String url = PreferenceUtil.getInstance(
					App.getInstance().getApplicationContext()).getString(longUrl, "");
			// A non-empty cached value is JSON that was saved only after a reply with status "0".
			if (url != null && !"".equals(url)){
				dwzBean = GsonTools.changeGsonToBean(url, DWZBean.class);
				Utils.Log("cache dwzBean.longurl:"+dwzBean.longurl);
				listener.OnDownListener(true, dwzBean);
			}else{
				HttpUtils httpUtils = HttpHelper.getInstance();
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("url", longUrl);
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://dwz.cn/create.php",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								// Mutates the shared bean rather than creating a new one, so any
								// earlier holder of it sees these values.
								dwzBean.longurl = longUrl;
								dwzBean.tinyurl = longUrl;
								dwzBean.status = "0";
								listener.OnDownListener(false, dwzBean);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Utils.Log("shortUrlUtil："+responseInfo.result);
								dwzBean = GsonTools.changeGsonToBean(responseInfo.result, DWZBean.class);
								// A missing reply or any status other than "0" falls back to the
								// long URL with status "1". This is still reported as success
								// true, so the caller proceeds with the unshortened link.
								if (dwzBean == null || !("0".equals(dwzBean.status))) {
									dwzBean = new DWZBean();
									dwzBean.longurl = longUrl;
									dwzBean.tinyurl = longUrl;
									dwzBean.status = "1";
								} else {
									// Only successful replies are cached, so a failed shortening
									// is retried on the next call.
									PreferenceUtil.getInstance(App.getInstance().getApplicationContext()).saveString(longUrl,responseInfo.result);
								}
								Utils.Log("dwzBean.longurl:"+dwzBean.longurl);
								listener.OnDownListener(true, dwzBean);
							}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while reading the cache, parsing or sending lands here. It
			// produces a fresh bean with status "0" and reports failure.
			dwzBean = new DWZBean();
			dwzBean.longurl = longUrl;
			dwzBean.tinyurl = longUrl;
			dwzBean.status = "0";
			listener.OnDownListener(false, dwzBean);
		}
	}

	public interface OnDownListener {
		void OnDownListener(boolean success,DWZBean bean);
	}
}
