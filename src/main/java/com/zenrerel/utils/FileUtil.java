/*
 * Empties a directory depth-first, deleting each directory's children before the directory itself,
 * because File.delete only removes empty directories; failed deletes are ignored.
 */
package com.zenrerel.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 清空目录：删掉里面所有文件和子目录，目录本身留着（缓存目录之后还要用）。
	 * path 是文件时直接删掉。
	 */
	public static void deleteDir(String path) throws Exception {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		if (dir.isFile()) {
			dir.delete();
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error, and then nothing is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteAll(file);
		}
	}

	private static void deleteAll(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteAll(child);
				}
			}
		}
		// This runs after the child loop, so a directory is already empty when it is deleted.
		file.delete();
	}
}
