/*
 * Converts dp to pixels by screen density; 3dp at density 1.5 gives 4.5, and adding 0.5 before the
 * cast rounds it to 5.
 */
package com.zenrerel.utils;

import android.content.Context;

public class DisplayUtil {

	/** dp 转像素，四舍五入 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
