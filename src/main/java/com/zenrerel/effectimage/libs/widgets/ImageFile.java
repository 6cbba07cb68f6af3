package com.zenrerel.effectimage.libs.widgets;

import android.graphics.Bitmap;

/**
 * Rotations and mirrors of frame pieces.
 */
public class ImageFile {

	/**
	 * Returns a new bitmap: LEFT_RIGHT mirrors horizontally, UP_DOWN flips vertically,
	 * UP_DOWN_AND_LEFT_RIGHT does both (a half turn), CLOCKWISE / ANTICLOCKWISE turn by 90 degrees.
	 * The source is recycled when recycleSrc is true. null for a null or recycled source.
	 */
	public static Bitmap rotateOrFlipImage(RotateOrFlipType type, Bitmap src, boolean recycleSrc) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		int ow = w;
		int oh = h;
		if (type == RotateOrFlipType.CLOCKWISE || type == RotateOrFlipType.ANTICLOCKWISE) {
			ow = h;
			oh = w;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int nx = x;
				int ny = y;
				if (type == RotateOrFlipType.LEFT_RIGHT) {
					nx = w - 1 - x;
				} else if (type == RotateOrFlipType.UP_DOWN) {
					ny = h - 1 - y;
				} else if (type == RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT) {
					nx = w - 1 - x;
					ny = h - 1 - y;
				} else if (type == RotateOrFlipType.CLOCKWISE) {
					nx = h - 1 - y;
					ny = x;
				} else if (type == RotateOrFlipType.ANTICLOCKWISE) {
					nx = y;
					ny = w - 1 - x;
				}
				out[ny * ow + nx] = in[y * w + x];
			}
		}
		Bitmap result = Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
		if (recycleSrc) {
			src.recycle();
		}
		return result;
	}
}
