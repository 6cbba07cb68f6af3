package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Where edited and captured pictures are saved.
 */
public class FileUtils {
	/** Pictures are saved beside the other files of the app, /sdcard/Loves/. */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/Loves/";
	private static final String IMAGE_PREFIX = "IMG_";

	/**
	 * Full path for a new JPEG: dir (SAVE_DIR when null) + "IMG_yyyyMMdd_HHmmss.jpg"; a "_n"
	 * suffix keeps it from naming a file that is already there. The folder is not created.
	 */
	public static String generateToSaveFileName(String dir) {
		if (dir == null) {
			dir = SAVE_DIR;
		}
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		String name = IMAGE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String path = dir + name + ".jpg";
		int n = 1;
		while (new File(path).exists()) {
			path = dir + name + "_" + n + ".jpg";
			n++;
		}
		return path;
	}

	/**
	 * Has the media scanner index every picture in SAVE_DIR, on a background thread.
	 */
	public static void scanDirAsync(final Context context) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = new File(SAVE_DIR).listFiles();
				if (files == null) {
					return;
				}
				ArrayList<String> paths = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName().toLowerCase(Locale.US);
					if (files[i].isFile() && (name.endsWith(".jpg") || name.endsWith(".png"))) {
						paths.add(files[i].getAbsolutePath());
					}
				}
				if (paths.size() > 0) {
					MediaScannerConnection.scanFile(appContext, paths.toArray(new String[paths.size()]), null, null);
				}
			}
		}).start();
	}
}
