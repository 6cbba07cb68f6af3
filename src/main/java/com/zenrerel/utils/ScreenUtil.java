/*
 * Reads screen size and status bar height from resources, and on API 19 and later pads the content
 * view down by that height.
 */
package com.zenrerel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtil {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 状态栏高度（像素），取不到时为 0 */
	public static int getStatusHeight(Activity activity) {
		// Looks up the framework's "status_bar_height" dimen; getIdentifier returns 0 when the
		// name is missing, which gives 0 here.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 透明状态栏（4.4 起）下，内容区顶部让出状态栏的高度，界面不被状态栏盖住。
	 * 多次调用结果一样。
	 */
	public static void setStatusStyle(Activity activity) {
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			// Left, right and bottom padding are kept; the top becomes the status bar height, or 0
			// if that dimen is missing.
			content.setPadding(content.getPaddingLeft(), getStatusHeight(activity),
					content.getPaddingRight(), content.getPaddingBottom());
		}
	}
}
