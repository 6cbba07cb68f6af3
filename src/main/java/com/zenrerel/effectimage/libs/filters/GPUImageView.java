package com.zenrerel.effectimage.libs.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture through the current filter (fitted in the view).
 */
public class GPUImageView extends ImageView {
	private Bitmap mImage;
	private GPUImageFilter mFilter = new GPUImageFilter();

	public GPUImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImage(Bitmap bitmap) {
		mImage = bitmap;
		requestRender();
	}

	/** null shows the picture unfiltered. */
	public void setFilter(GPUImageFilter filter) {
		mFilter = filter == null ? new GPUImageFilter() : filter;
		requestRender();
	}

	/** Filters the picture again and shows it. */
	public void requestRender() {
		if (mImage != null && !mImage.isRecycled()) {
			setImageBitmap(mFilter.applyTo(mImage));
		}
	}

	/**
	 * The whole picture at its own size through the current filter; null without a picture.
	 */
	public Bitmap getBitmapWithFilterApplied() {
		Bitmap image = mImage;
		GPUImageFilter filter = mFilter;
		if (image == null || image.isRecycled()) {
			return null;
		}
		return filter.applyTo(image);
	}
}
