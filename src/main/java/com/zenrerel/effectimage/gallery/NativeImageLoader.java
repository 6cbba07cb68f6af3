/*
 * One shared instance decodes album covers off the UI thread. loadNativeImage checks the
 * path-keyed cache; on a miss it queues a decode on a two-thread pool, caches the result and posts
 * the callback to the main looper. Decoding reads the bounds first, then decodes with the
 * power-of-two sample size chosen by computeScale. A null return means either there is no cover or
 * a decode has been queued.
 */
package com.zenrerel.effectimage.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步解码：按目标尺寸缩小解码，结果存入内存缓存，
 * 在主线程通过 NativeImageCallBack 回调。
 */
public class NativeImageLoader {

	/** 缓存的图片张数（CrystalLruCache 按张数计） */
	private static final int CACHE_SIZE = 60;

	private static NativeImageLoader mInstance = new NativeImageLoader();

	private CrystalLruCache mMemoryCache;
	/**
	 * At most two covers decode at once; further requests wait in the pool's queue.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	/**
	 * Bound to the main looper, so the callback can touch views directly.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		mMemoryCache = new CrystalLruCache(CACHE_SIZE);
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载相册封面。已缓存时直接返回；否则返回 null，解码完成后在主线程回调
	 * onImageLoader(bitmap, 封面路径)。size 为 null 时按 view 的大小解码。
	 */
	public Bitmap loadNativeImage(ImageAlbum album, Point size, final NativeImageCallBack callBack,
			ImageView view) {
		final String path = album.getFimgpath();
		if (path == null) {
			return null;
		}
		// Keyed by file path, so albums with the same cover path share one cached bitmap.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		int width = 0, height = 0;
		// An explicit size wins over the view's size; with neither, both stay 0 and computeScale
		// decodes at full size.
		if (size != null) {
			width = size.x;
			height = size.y;
		} else if (view != null) {
			width = view.getWidth();
			height = view.getHeight();
			if (width <= 0 || height <= 0) {
				// 尚未布局：按一行三列的格子大小
				width = view.getResources().getDisplayMetrics().widthPixels / 3;
				height = width;
			}
		}
		final int reqWidth = width;
		final int reqHeight = height;
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decodeThumbBitmapForFile(path, reqWidth, reqHeight);
				// A failed decode posts nothing, so the callback never fires for that path.
				if (bmp == null) {
					return;
				}
				mMemoryCache.put(path, bmp);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(bmp, path);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 不小于目标尺寸的最大缩小倍数 */
	private int computeScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		// Doubles while both halved sides still reach the target. For 4000 x 3000 with a 360 x 360
		// target the size goes 2, 4, 8 and stops at 8, because 4000/16 = 250 < 360; the decode is
		// 500 x 375.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
