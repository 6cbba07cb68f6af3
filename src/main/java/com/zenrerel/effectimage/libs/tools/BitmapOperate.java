package com.zenrerel.effectimage.libs.tools;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Small bitmap operations used by the photo editors.
 */
public class BitmapOperate {

	/**
	 * Recycles the bitmap if there is one that is not recycled yet.
	 */
	public static void SafeRelease(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * Cuts out the rectangle between two corner points (pixels of src, in any order). The
	 * rectangle is kept inside the bitmap; null when nothing of it is left.
	 */
	public static Bitmap cropBitmap(Bitmap src, Point p1, Point p2) {
		if (src == null || src.isRecycled() || p1 == null || p2 == null) {
			return null;
		}
		int left = Math.max(0, Math.min(p1.x, p2.x));
		int top = Math.max(0, Math.min(p1.y, p2.y));
		int right = Math.min(src.getWidth(), Math.max(p1.x, p2.x));
		int bottom = Math.min(src.getHeight(), Math.max(p1.y, p2.y));
		if (right - left <= 0 || bottom - top <= 0) {
			return null;
		}
		return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
	}
}
