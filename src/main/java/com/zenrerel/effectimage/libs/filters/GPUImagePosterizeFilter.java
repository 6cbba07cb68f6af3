package com.zenrerel.effectimage.libs.filters;

/**
 * Reduces every colour channel to colorLevels steps (flat, painted look).
 */
public class GPUImagePosterizeFilter extends GPUImageFilter {
	private int mColorLevels;

	public GPUImagePosterizeFilter(int colorLevels) {
		mColorLevels = colorLevels;
	}

	public void setColorLevels(int colorLevels) {
		mColorLevels = colorLevels;
	}

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		float levels = Math.max(1, mColorLevels);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int r = step((c >> 16) & 0xff, levels);
			int g = step((c >> 8) & 0xff, levels);
			int b = step(c & 0xff, levels);
			pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
		}
	}

	private static int step(int v, float levels) {
		return clamp((float) Math.floor(v / 255f * levels + 0.5f) / levels * 255f);
	}
}
