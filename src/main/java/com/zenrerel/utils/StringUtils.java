/*
 * A whitespace-aware empty check plus device details read straight from android.os.Build.
 */
package com.zenrerel.utils;

import android.os.Build;

public class StringUtils {

	/** null、空串或只有空白都算空 */
	public static boolean isEmpty(String str) {
		// trim strips every character up to U+0020, so a string of only spaces, tabs or newlines
		// counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 手机厂商 */
	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 系统版本号 */
	public static String getLocalSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
