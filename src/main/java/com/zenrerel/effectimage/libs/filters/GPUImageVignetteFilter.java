package com.zenrerel.effectimage.libs.filters;

/**
 * Darkens towards the corners: from vignetteStart to vignetteEnd (distance from the centre, 0.5 =
 * the middle of an edge) the picture fades to the vignette colour.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
	private float mStart;
	private float mEnd;
	private int mColor;

	public GPUImageVignetteFilter(float vignetteStart, float vignetteEnd, int color) {
		mStart = vignetteStart;
		mEnd = vignetteEnd;
		mColor = color;
	}

	public void setVignetteStart(float vignetteStart) {
		mStart = vignetteStart;
	}

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		int vr = (mColor >> 16) & 0xff;
		int vg = (mColor >> 8) & 0xff;
		int vb = mColor & 0xff;
		for (int y = 0; y < height; y++) {
			float dy = (y + 0.5f) / height - 0.5f;
			for (int x = 0; x < width; x++) {
				float dx = (x + 0.5f) / width - 0.5f;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				float t = mEnd > mStart ? (d - mStart) / (mEnd - mStart) : (d >= mStart ? 1 : 0);
				if (t <= 0) {
					continue;
				}
				if (t > 1) {
					t = 1;
				}
				t = t * t * (3 - 2 * t);
				int i = y * width + x;
				int c = pixels[i];
				int r = (c >> 16) & 0xff;
				int g = (c >> 8) & 0xff;
				int b = c & 0xff;
				pixels[i] = (c & 0xff000000) | (clamp(r + (vr - r) * t) << 16) | (clamp(g + (vg - g) * t) << 8)
						| clamp(b + (vb - b) * t);
			}
		}
	}
}
