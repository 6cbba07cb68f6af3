/*
 * Shows images full screen in a swipeable pager with a dot indicator, using the URL list and start
 * position from a PictureParams extra. Tapping an image or pressing back finishes the activity
 * with a zoom animation. downUrl follows the URL of the current page, and a click on
 * currentPageDownIV loads that URL through ImageLoader and inserts the bitmap into MediaStore.
 * scanSingleFile then rescans the saved file and rewrites its timestamps from milliseconds to
 * seconds.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenrerel.entity.PictureParams;
import com.zenrerel.touchgallery.GalleryWidget.BasePagerAdapter;
import com.zenrerel.touchgallery.GalleryWidget.GalleryViewPager;
import com.zenrerel.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 作用: 查看大图
 */
public class PictureViewerActivity extends Activity implements View.OnClickListener {

	/**
	 * 传过来大图地址list
	 */
	private ArrayList<String> imageUrlList;
	/**
	 * Index of the page to open on. It stays 0 when the extra gives no list.
	 */
	private int position = 0;

	/**
	 * 大图下载按钮
	 */
	private ImageView currentPageDownIV;

	private ImageLoader imageLoader;

	/**
	 * 图片地址和位置属性集合
	 */
	private PictureParams params;

	/**
	 * 下载的url
	 */
	private String downUrl = "";

	// 预览的ViewPager
	private GalleryViewPager viewer;
	// 圆点指示器
	private CirclePageIndicator mIndicator;

	/**
	 * Declared but left unused here. scanSingleFile calls the static
	 * MediaScannerConnection.scanFile instead.
	 */
	private MediaScannerConnection msc = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(PictureViewerActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(PictureViewerActivity.this);
		// On API 19 and later the status and navigation bars are made translucent. Older versions
		// get the full-screen flag instead.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.picture_viewer_activity);
		viewer = (GalleryViewPager) findViewById(R.id.viewer);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		imageLoader = ImageLoader.getInstance();

		if (getIntent().hasExtra("PictureParams")) {
			params = (PictureParams) getIntent().getSerializableExtra("PictureParams");
			// Only a type other than "object" supplies the list and start position. Otherwise
			// imageUrlList stays null and position stays 0.
			if (!"object".equals(params.getType())) {
				imageUrlList = params.getImageUrlList();
				position = params.getPosition();
			}
		}

		UrlPagerAdapter adapter = new UrlPagerAdapter(PictureViewerActivity.this, imageUrlList);
		// A limit of 1 keeps one page on each side of the current one loaded.
		viewer.setOffscreenPageLimit(1);

		viewer.setAdapter(adapter);
		mIndicator.setViewPager(viewer);

		// For position 0 the pager is already on the first page, so downUrl stays empty until the
		// adapter reports a page change. For position 2 with five URLs, the pager opens on the
		// third image and downUrl is the third URL.
		if (position != 0) {
			viewer.setCurrentItem(position);

			if (imageUrlList.size() > position) {
				downUrl = imageUrlList.get(position);
			}
		}

		// 页面改变监听
		adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				// The size check ignores page indexes past the end of the list, which leaves
				// downUrl on its last value.
				if (!"object".equals(params.getType())) {
					if (imageUrlList.size() > currentPosition) {
						downUrl = imageUrlList.get(currentPosition);
					}
				}
			}
		});

		// 客户端点击监听
		viewer.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {

			@Override
			public void onItemClicked(View view, int position) {

				PictureViewerActivity.this.finish();
				// Calling overridePendingTransition right after finish plays the zoom animation
				// for the close.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public void onClick(View v) {
		if (v == currentPageDownIV) {
			// An empty downUrl means no page URL is known yet, so the click does nothing.
			if (!"".equals(downUrl)) {
				imageLoader.loadImage(downUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);

						ToastUtil.showToast(PictureViewerActivity.this, "开始下载...");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);

						ToastUtil.showToast(PictureViewerActivity.this, "下载失败!");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// insertImage stores the bitmap with an empty title and description and
						// returns a content URI string, or null if the insert fails.
						String url = MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "", "");
						if (url == null) {
							ToastUtil.showToast(PictureViewerActivity.this, "下载失败!");
							return;
						}
						Uri contentUri = Uri.parse(url);
						// The content URI is mapped to a file path, which is used for the media
						// scan and shown in the toast.
						String path = Utils.getAbsoluteImagePath(PictureViewerActivity.this, contentUri);

						scanSingleFile(path);
						ToastUtil.showToast(PictureViewerActivity.this, "图片已保存到" + path);
					}
				});
			}
		}
	}

	/**
	 * 扫描文件入媒体库，并把毫秒级的时间戳改为秒
	 */
	private void scanSingleFile(String path) {
		// A null path skips the scan, though the toast still reports the save.
		if (path != null) {
			File file = new File(path);
			MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					ContentResolver cr = getContentResolver();
					// Both values default to 0, so a missing row or cursor fails the checks below
					// and nothing is updated.
					long datemodified = 0;
					long dateadded = 0;
					Cursor cursor = cr.query(uri, null, null, null, null);

					if ((cursor != null) && (cursor.moveToFirst() == true)) {
						datemodified = cursor.getLong(cursor.getColumnIndex("date_modified"));
						dateadded = cursor.getLong(cursor.getColumnIndex("date_added"));
					}
					if (cursor != null) {
						cursor.close();
					}

					ContentValues values = new ContentValues();
					// A date_modified with more than 10 digits is divided by 1000. For example,
					// 1500000000000 becomes 1500000000, and a 10-digit value is left as is.
					// date_added is handled the same way.
					if (datemodified > 0 && String.valueOf(datemodified).length() > 10) {
						values.put("date_modified", datemodified / 1000);
					}
					if (dateadded > 0 && String.valueOf(dateadded).length() > 10) {
						values.put("date_added", dateadded / 1000);
					}
					// The row is updated only when at least one timestamp was converted.
					if (values.size() > 0) {
						cr.update(uri, values, null, null);
					}
				}
			});
		}
	}
}
