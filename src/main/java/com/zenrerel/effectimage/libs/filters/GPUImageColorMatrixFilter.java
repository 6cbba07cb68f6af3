/*
 * Multiplies every ARGB pixel by a 4 x 5 colour matrix, blends the result with the original colour
 * by intensity, and writes it back into the same array.
 */
package com.zenrerel.effectimage.libs.filters;

/**
 * Applies a colour matrix (android.graphics.ColorMatrix layout: 4 rows of R, G, B, A, offset),
 * mixed with the original colours by intensity (0 = unchanged, 1 = full).
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
	private float[] mMatrix;
	private float mIntensity;

	public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
		mIntensity = intensity;
		// Kept by reference and must hold at least 20 entries, or filterPixels throws.
		mMatrix = colorMatrix;
	}

	public void setIntensity(float intensity) {
		mIntensity = intensity;
	}

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		float[] m = mMatrix;
		float k = mIntensity;
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
			int a = (c >>> 24);
			int r = (c >> 16) & 0xff;
			int g = (c >> 8) & 0xff;
			int b = c & 0xff;
			float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
			float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
			float nb = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
			float na = m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19];
			// A linear mix, then clamp. For example, r = 100, nr = 200 and k = 0.5 give 150;
			// results outside 0..255, including those from k above 1, are clipped.
			pixels[i] = (clamp(a + (na - a) * k) << 24) | (clamp(r + (nr - r) * k) << 16)
					| (clamp(g + (ng - g) * k) << 8) | clamp(b + (nb - b) * k);
		}
	}
}
