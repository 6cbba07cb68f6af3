/*
 * Stand-in for the Umeng update SDK (an update service): every check answers "no update" to the
 * listener, on the main looper.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	/** No update is ever fetched, so the network kind does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** No update is ever found, so there is nothing to pop up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Only an update would be shown, and none is ever found. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
