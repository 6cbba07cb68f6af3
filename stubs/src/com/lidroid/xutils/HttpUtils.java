/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: real HTTP over HttpURLConnection
 * on a small thread pool; callbacks run on the main looper. */
package com.lidroid.xutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.CookieStore;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private CookieStore cookieStore;

	/** 之后的请求发送并更新这个cookieStore */
	public void configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/** 异步请求: onStart 在主线程请求前调用, 结果回到主线程 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		// Unlike xUtils 2, whose send returns the HttpHandler so the caller can cancel it, this
		// send returns nothing, so a queued request cannot be cancelled.
		final Handler handler = new Handler(Looper.getMainLooper());
		final HttpHandler<T> task = new HttpHandler<T>(method, url, params, cookieStore, callBack, handler);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
			EXECUTOR.execute(task);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
					EXECUTOR.execute(task);
				}
			});
		}
	}
}
