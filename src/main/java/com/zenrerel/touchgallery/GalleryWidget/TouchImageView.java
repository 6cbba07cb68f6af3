/*
 * Zoomable image page for the gallery, drawn through a single Matrix. resetZoom fits the whole
 * image centred. Pinches and double taps scale around the finger between 1 and MAX_ZOOM, and drags
 * move the image only while it is zoomed in. After each change, keepInBounds shifts the image so
 * no gap shows on a side larger than the view and a smaller side stays centred.
 * canScrollHorizontally tells the ViewPager whether a drag should pan the image instead of
 * flipping the page.
 */
package com.zenrerel.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 默认整张居中显示, 双指缩放 (最大 MAX_ZOOM 倍), 放大后可拖动, 双击放大/还原.
 */
class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	/** 相对整张显示时的放大倍数, 1 为不放大 */
	private float mZoom = 1f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At zoom 1 the image already fits, so drags are ignored here and left to the
				// pager.
				if (mZoom > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInBounds();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoom > 1f) {
					resetZoom();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造里也会调到这里, 那时 mMatrix 还没有
		if (mMatrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/** 还原为整张居中显示 */
	void resetZoom() {
		mZoom = 1f;
		mMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// This is the fit factor. For example, a 1000x500 image in a 500x800 view gives
			// min(0.5, 1.6) = 0.5, so it shows at 500x250, and the translate adds (0, 275) to
			// centre it.
			float scale = Math.min(vw / dw, vh / dh);
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The target zoom is clamped to 1..MAX_ZOOM and the factor is recomputed from it, so the
		// matrix scales only by the allowed amount. At zoom 3, a pinch factor of 2 gives zoom 4
		// and an applied factor of 4/3.
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInBounds();
	}

	/** 图片比视图小的方向居中, 比视图大的方向不留空边 */
	private void keepInBounds() {
		if (!imageRect()) {
			return;
		}
		float dx = 0;
		float dy = 0;
		int vw = getWidth();
		int vh = getHeight();
		if (mRect.width() <= vw) {
			dx = (vw - mRect.width()) / 2f - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < vw) {
			dx = vw - mRect.right;
		}
		if (mRect.height() <= vh) {
			dy = (vh - mRect.height()) / 2f - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < vh) {
			dy = vh - mRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** 图片当前在视图中的位置放进 mRect; 没有图片时返回 false */
	private boolean imageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return true;
	}

	/** 放大后还能往该方向拖动时, ViewPager 不翻页 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mZoom <= 1f || !imageRect()) {
			return false;
		}
		if (direction < 0) {
			// The one-pixel slack keeps float rounding at an edge from blocking the page flip.
			return mRect.left < -1f;
		}
		return mRect.right > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture, including the later
		// events that a pinch or a double tap needs.
		return true;
	}
}
