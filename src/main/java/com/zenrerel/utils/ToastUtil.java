/*
 * Shows short toasts from any thread by running on the main thread at once or posting to a
 * main-looper Handler. That Handler is created lazily and shared by all later background calls.
 */
package com.zenrerel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示。可以在子线程里调用，提示总是在主线程显示。
 */
public class ToastUtil {

	private static Handler handler;

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showToast(Context context, int resId) {
		// The string resource is resolved on the calling thread, before any posting.
		show(context, context.getString(resId));
	}

	private static void show(Context context, final String msg) {
		// Prefers the application context, so a queued toast does not hold the calling activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The lock makes sure concurrent background callers create only one Handler.
		synchronized (ToastUtil.class) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
