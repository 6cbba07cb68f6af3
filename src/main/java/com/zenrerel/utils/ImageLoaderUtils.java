/*
 * Builds a new DisplayImageOptions on each call, chosen by a usage string. Every branch caches in
 * memory and shows a fixed placeholder drawable while loading, for an empty URI and on failure.
 * "release" also applies EXIF orientation and, unlike the others, skips the disk cache.
 */
package com.zenrerel.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.zenrerel.taoren.R;

/**
 * ImageLoader 的显示选项，按用途区分：
 * "face" 头像，"round" 圆形头像/圈子图，"picture" 网络大图，"release" 本地待发布的图片，其他为普通缩略图。
 */
public class ImageLoaderUtils {

	public static DisplayImageOptions getDisplayImageOptions(String type) {
		// Each comparison starts from the literal, so a null type matches no branch and falls
		// through to the default options.
		if ("face".equals(type)) {
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar_ylr)
					.showImageForEmptyUri(R.drawable.default_avatar_ylr)
					.showImageOnFail(R.drawable.default_avatar_ylr)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("round".equals(type)) {
			// Same placeholders and caching as "face", but images are drawn through
			// CircleBitmapDisplayer and keep the default bitmap config instead of RGB_565.
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar_ylr)
					.showImageForEmptyUri(R.drawable.default_avatar_ylr)
					.showImageOnFail(R.drawable.default_avatar_ylr)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer())
					.build();
		} else if ("picture".equals(type)) {
			// EXACTLY scales the decoded image down to the target view size; RGB_565 stores two
			// bytes per pixel instead of four.
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_img_bg)
					.showImageForEmptyUri(R.drawable.default_img_bg)
					.showImageOnFail(R.drawable.default_img_bg)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("release".equals(type)) {
			// 本地文件，不必再存磁盘缓存
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true).cacheOnDisk(false)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		// Used for null or any unlisted type: the same settings as "face" but with the generic
		// image placeholder.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img_bg)
				.showImageForEmptyUri(R.drawable.default_img_bg)
				.showImageOnFail(R.drawable.default_img_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
