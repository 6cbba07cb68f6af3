package com.zenrerel.effectimage.libs.tools;

import android.graphics.Bitmap;

/**
 * The edit history of the image being beautified (implemented by CacheManager).
 */
public interface ICancheManger {

	/** Rebuilds the current entry, recycling the bitmap returned before. */
	Bitmap getShowingBitmap();

	/** true: rebuilds the current entry from its cache file; false: a mutable copy of the one shown. */
	Bitmap getShowingBitmap(boolean newbmp);

	/** Steps one entry back (stays on the first) and rebuilds it. */
	Bitmap getPreviousBitmap();

	/** Steps one entry forward (stays on the last) and rebuilds it. */
	Bitmap getNextBitmap();
}
