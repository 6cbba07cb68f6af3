/*
 * Reads the external MediaStore images table, newest DATE_TAKEN first. getAlbumList collapses the
 * rows into one ImageAlbum per bucket. getList and getAlbumChildList share query, which turns each
 * row into an Image with a file URI and an MD5 of its path. Each call opens and closes its own
 * cursor, and a null cursor yields an empty list.
 */
package com.zenrerel.effectimage.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrerel.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库（MediaStore.Images）读取相册和图片，按拍摄时间倒序。
 * 查询会阻塞，调用方在子线程里执行。
 */
public class ImageProvider implements AbstructProvider {

	private static final String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";

	private Context context;

	public ImageProvider(Context context) {
		this.context = context;
	}

	/**
	 * 所有相册，按最新图片的时间排序；封面为相册中最新的一张。返回的列表可修改。
	 */
	public List<ImageAlbum> getAlbumList() {
		String[] proj = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		// Keeps buckets in first-seen order. Because the rows come newest first, albums are
		// ordered by their newest picture, and the first row of each bucket supplies its cover
		// path.
		LinkedHashMap<String, ImageAlbum> albums = new LinkedHashMap<String, ImageAlbum>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, SORT_ORDER);
		// A null cursor leaves the map empty, so an empty list is returned.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
					// For example, rows from buckets A, B, A give album A (count 2, cover from the
					// first A row), then album B (count 1).
					ImageAlbum album = albums.get(bucketId);
					if (album == null) {
						String name = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						album = new ImageAlbum(bucketId, name, path);
						albums.put(bucketId, album);
					}
					album.addCount();
				}
			} finally {
				// Closing in finally releases the cursor even when getColumnIndexOrThrow throws.
				cursor.close();
			}
		}
		// Copies the values into a new ArrayList, so callers can modify the result without
		// touching the map.
		return new ArrayList<ImageAlbum>(albums.values());
	}

	/**
	 * 一个相册里的图片
	 */
	public List<Image> getAlbumChildList(ImageAlbum album) {
		// The bucket id is passed as a bound selection argument rather than concatenated into the
		// selection text.
		return query(MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { album.getBucketId() });
	}

	/**
	 * 媒体库里的全部图片
	 */
	@Override
	public List<Image> getList() {
		return query(null, null);
	}

	private List<Image> query(String selection, String[] selectionArgs) {
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DATA };
		List<Image> list = new ArrayList<Image>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, SORT_ORDER);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String displayName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				String mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// Rows without a file path are skipped, since the Image needs a path for its file
				// URI and its MD5.
				if (path == null) {
					continue;
				}
				File file = new File(path);
				// mdStr 与拍照、相机页一致：路径的 MD5
				Image image = new Image(id, displayName, title, mimeType, path,
						Uri.fromFile(file), MD5.md5(path));
				// The parent folder of the file, for example /sdcard/DCIM for /sdcard/DCIM/a.jpg.
				image.setDir(file.getParent());
				list.add(image);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
