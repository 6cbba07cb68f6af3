package com.zenrerel.effectimage.libs.filters;

import android.graphics.Bitmap;

/**
 * A picture filter. This plain one changes nothing; the others override filterPixels.
 */
public class GPUImageFilter {

	public GPUImageFilter() {
	}

	/**
	 * Filters the pixels in place (ARGB colours row by row, width x height).
	 */
	public void filterPixels(int[] pixels, int width, int height) {
	}

	/**
	 * A new ARGB_8888 bitmap of the source's size with this filter applied.
	 */
	public Bitmap applyTo(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		filterPixels(pixels, w, h);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	protected static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
	}
}
