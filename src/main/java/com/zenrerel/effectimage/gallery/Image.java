/*
 * Holds one picture's media-store data plus its selection state: ImageProvider fills it from a
 * cursor row, ImageGridAdapter reads path and selected to draw a grid cell, and SelectorAdapter
 * reads path for the bottom-strip thumbnail.
 */
package com.zenrerel.effectimage.gallery;

import android.net.Uri;

/**
 * A picture picked from an album or the camera. mdStr (MD5 of the first path) identifies it
 * across the selected and release lists, since path changes after the picture is edited.
 */
public class Image {
	private int id;
	private String displayName;// 网络图片时为其url
	private String title;
	private String mimeType;
	private String path;
	private Uri uri;
	private String mdStr;
	/**
	 * Read by ImageGridAdapter to show or hide the tick; false until setSelected is called.
	 */
	private boolean selected;
	private String dir;
	/**
	 * Width and height are kept as text, not numbers, and stay null until their setters are
	 * called.
	 */
	private String width;
	private String height;

	/**
	 * Leaves every reference field null and selected false.
	 */
	public Image() {
	}

	/**
	 * Leaves selected false and dir, width and height null; ImageProvider sets dir afterwards to
	 * the file's parent folder.
	 */
	public Image(int id, String displayName, String title, String mimeType,
			String path, Uri uri, String mdStr) {
		this.id = id;
		this.displayName = displayName;
		this.title = title;
		this.mimeType = mimeType;
		this.path = path;
		this.uri = uri;
		this.mdStr = mdStr;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getMdStr() {
		return mdStr;
	}

	public void setMdStr(String mdStr) {
		this.mdStr = mdStr;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "Image [id=" + id + ", displayName=" + displayName + ", title="
				+ title + ", mimeType=" + mimeType + ", path=" + path
				+ ", uri=" + uri + ", mdStr=" + mdStr + ", selected="
				+ selected + ", dir=" + dir + ", width=" + width
				+ ", height=" + height + "]";
	}
}
