/*
 * Queries the device's external video store through the content resolver, sorted by the date-taken
 * column in descending order, and turns each row into a Video holding id, file path, display name
 * and size. getList is the only entry point, and it returns an empty list when the query yields no
 * cursor.
 */
package com.zenrerel.effectimage.camera;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrerel.effectimage.gallery.AbstructProvider;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider implements
		AbstructProvider {

	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<Video> getList() {
		
		String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.Media.DATE_ADDED };
		// No projection is passed, so every column comes back. getColumnIndexOrThrow below throws
		// IllegalArgumentException if a named column is absent.
		Cursor videocursor = context
				.getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		List<Video> mlist = new ArrayList<Video>();
		// The resolver's query can return null. In that case, the empty list is returned.
		if (videocursor != null) {
			while (videocursor.moveToNext()) {
				int id = videocursor
						.getInt(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String path = videocursor
						.getString(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String displayName = videocursor
						.getString(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				long size = videocursor
						.getLong(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				Video v = new Video();
					v.setId(id);
					v.setPath(path);
					v.setDisplayName(displayName);
					v.setSize(size);
					mlist.add(v);
			}
			videocursor.close();
			return mlist;
		}
		return mlist;
	}
}
