/*
 * Shared constants: cache folders on external storage, storage keys, a request code, and
 * image-processing suffixes that are appended to image URLs.
 */
package com.zenrerel.utils;

import android.os.Environment;

/**
 * 常量：缓存目录、七牛的密钥和图片处理后缀。
 */
public class Constant {

	/** 应用在外部存储上的缓存根目录，以"/"结尾 */
	public static final String LOVES_CACHE_ROOT = Environment.getExternalStorageDirectory() + "/Loves/";

	/** ImageLoader 的磁盘缓存目录 */
	public static final String LOVES_CACHE_PIC = LOVES_CACHE_ROOT + "pic/";

	/** 七牛的 AccessKey / SecretKey，发布前换成自己的 */
	public static final String ACCESS_KEY = "YOUR_QINIU_ACCESS_KEY";
	public static final String SECRET_KEY = "YOUR_QINIU_SECRET_KEY";

	/** 话题详情里去相册选图评论的请求码 */
	public static final int LOVE_CODE_FOR_COMMENT_SUCC = 1001;

	/** 七牛图片处理：加在图片地址后面，转成 webp，按宽缩放 */
	public static final String IMAGE_WEBP = "?imageView2/2/format/webp";
	/**
	 * Each suffix begins with '?', so it can only be appended to an address that has no query
	 * string of its own.
	 */
	public static final String IMAGE_WEBP_W60 = "?imageView2/2/w/60/format/webp";
	public static final String IMAGE_WEBP_W150 = "?imageView2/2/w/150/format/webp";
	public static final String IMAGE_WEBP_W222 = "?imageView2/2/w/222/format/webp";
	public static final String IMAGE_WEBP_W338 = "?imageView2/2/w/338/format/webp";
	public static final String IMAGE_WEBP_W686 = "?imageView2/2/w/686/format/webp";
	/** 裁成 152x226 */
	public static final String IMAGE_WEBP_W152_H226 = "?imageView2/1/w/152/h/226/format/webp";
}
