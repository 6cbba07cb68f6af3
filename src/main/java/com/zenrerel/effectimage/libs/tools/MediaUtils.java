package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media store helpers.
 */
public class MediaUtils {

	/**
	 * Has the media scanner index one file, so it shows in the gallery; listener may be null.
	 */
	public static void ScanFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, listener);
	}
}
