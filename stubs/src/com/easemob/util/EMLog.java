/* Stand-in for the Easemob IM SDK (no IM server here): its logger, quiet unless debugMode is on. */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static boolean debugMode = false;

	public static void i(String tag, String msg) {
		if (debugMode) {
			Log.i(tag, msg);
		}
	}
}
