package com.zenrerel.effectimage.libs.filters;

/**
 * Pencil sketch: grey picture of the edges (Sobel), dark lines on white.
 */
public class GPUImageSketchFilter extends GPUImageFilter {

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		int[] gray = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			gray[i] = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
		}
		for (int y = 0; y < height; y++) {
			int ym = y > 0 ? y - 1 : y;
			int yp = y < height - 1 ? y + 1 : y;
			for (int x = 0; x < width; x++) {
				int xm = x > 0 ? x - 1 : x;
				int xp = x < width - 1 ? x + 1 : x;
				int tl = gray[ym * width + xm], t = gray[ym * width + x], tr = gray[ym * width + xp];
				int l = gray[y * width + xm], r = gray[y * width + xp];
				int bl = gray[yp * width + xm], b = gray[yp * width + x], br = gray[yp * width + xp];
				int gx = -tl - 2 * l - bl + tr + 2 * r + br;
				int gy = -tl - 2 * t - tr + bl + 2 * b + br;
				int v = clamp(255 - (float) Math.sqrt(gx * gx + gy * gy));
				pixels[y * width + x] = (pixels[y * width + x] & 0xff000000) | (v << 16) | (v << 8) | v;
			}
		}
	}
}
