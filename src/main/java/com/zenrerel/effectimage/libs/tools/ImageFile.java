package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads pictures for editing.
 */
public class ImageFile {

	/**
	 * Decodes a file:// or content:// Uri so that it fits in maxWidth x maxHeight (aspect ratio
	 * kept, never enlarged). null when the Uri cannot be read or decoded.
	 */
	public static Bitmap loadImage(Context context, Uri uri, int maxWidth, int maxHeight) {
		if (uri == null) {
			return null;
		}
		InputStream is = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			is = null;
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			// Power-of-two subsampling first, so a large photo is never decoded at full size.
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			is = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
			if (bmp == null) {
				return null;
			}
			float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
			if (scale < 1.0f) {
				int w = Math.max(1, Math.round(bmp.getWidth() * scale));
				int h = Math.max(1, Math.round(bmp.getHeight() * scale));
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
