package com.zenrerel.effectimage.libs.filters;

import android.net.Uri;

/**
 * Filter rendering of the photo editor (no GL here: the filters work on the pixels, see
 * GPUImageFilter).
 */
public class GPUImage {

	/** Told where a filtered picture was saved. */
	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}
}
