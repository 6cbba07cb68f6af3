/*
 * Sends both network URLs and drawable resources through the shared ImageLoader with the "picture"
 * options; bucketList is a mutable static list that any caller can read or change.
 */
package com.zenrerel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrerel.entity.Bucket;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 ImageLoader 显示网络图片或本地资源图片。
 */
public class ImageManager {

	/** 相册目录列表 */
	public static List<Bucket> bucketList = new ArrayList<Bucket>();

	public static void Display(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				ImageLoaderUtils.getDisplayImageOptions("picture"));
	}

	/** 显示 drawable 资源 */
	public static void Display(Context context, int resId, ImageView imageView) {
		ImageLoader.getInstance().displayImage("drawable://" + resId, imageView,
				ImageLoaderUtils.getDisplayImageOptions("picture"));
	}
}
