package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display values shared by the photo editing views, read once by getDensity.
 */
public class MyData {
	public static float density = 1.0f;
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
	public static int screenWidth;
	public static int screenHeight;

	public static void getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		densityDpi = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
