/*
 * Reports whether an active network exists and is connected, returning false when there is no
 * connectivity service or no active network.
 */
package com.zenrerel.sina;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

	/**
	 * 检查网络是否可用
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
