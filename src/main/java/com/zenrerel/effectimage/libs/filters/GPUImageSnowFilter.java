package com.zenrerel.effectimage.libs.filters;

import java.util.Random;

/**
 * Scatters soft white flakes over the picture. The flakes are placed from a fixed seed and in
 * proportion to the size, so preview and saved picture look alike.
 */
public class GPUImageSnowFilter extends GPUImageFilter {
	private static final long SEED = 20150101L;

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		Random random = new Random(SEED);
		int count = width * height / 900;
		float unit = Math.min(width, height) / 240f;
		for (int n = 0; n < count; n++) {
			float cx = random.nextFloat() * width;
			float cy = random.nextFloat() * height;
			float radius = unit * (0.6f + random.nextFloat() * 1.6f);
			float alpha = 0.5f + random.nextFloat() * 0.5f;
			int x0 = Math.max(0, (int) (cx - radius));
			int x1 = Math.min(width - 1, (int) (cx + radius));
			int y0 = Math.max(0, (int) (cy - radius));
			int y1 = Math.min(height - 1, (int) (cy + radius));
			for (int y = y0; y <= y1; y++) {
				for (int x = x0; x <= x1; x++) {
					float d = (float) Math.hypot(x + 0.5f - cx, y + 0.5f - cy) / radius;
					if (d >= 1) {
						continue;
					}
					float t = alpha * (1 - d * d);
					int i = y * width + x;
					int c = pixels[i];
					int r = (c >> 16) & 0xff;
					int g = (c >> 8) & 0xff;
					int b = c & 0xff;
					pixels[i] = (c & 0xff000000) | (clamp(r + (255 - r) * t) << 16) | (clamp(g + (255 - g) * t) << 8)
							| clamp(b + (255 - b) * t);
				}
			}
		}
	}
}
