/*
 * Draws the picture through one matrix that holds a uniform scale plus a translation. Each new
 * bitmap or view size resets the matrix so the picture is fitted and centred. A pinch scales it
 * about the fingers' focus, between 1 and MAX_ZOOM times that fit, and a one-finger move
 * translates it. After either change, keepInView pulls the picture back into place.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture starts fitted and centred and can be zoomed with two fingers (up to
 * four times the fitted size) and dragged with one.
 */
public class TouchImageView extends ImageView {
	/**
	 * A limit relative to mFitScale, not an absolute scale.
	 */
	private static final float MAX_ZOOM = 4.0f;

	private Matrix mMatrix = new Matrix();
	/**
	 * The fitted scale, which is also the lower bound of every zoom.
	 */
	private float mFitScale = 1.0f;
	private float mLastX, mLastY;
	private boolean mDragging = false;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				float factor = detector.getScaleFactor();
				float target = current * factor;
				// The factor is cut so the result lands on a bound. Example: with a fit of 0.5, a
				// current scale of 1.8 and a factor of 1.2, the target 2.16 is over the 2.0 cap,
				// so the factor becomes 2.0 / 1.8, about 1.11.
				if (target < mFitScale) {
					factor = mFitScale / current;
				} else if (target > mFitScale * MAX_ZOOM) {
					factor = mFitScale * MAX_ZOOM / current;
				}
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Fits the whole picture in the view, centred. */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 1000 x 800 view and a 2000 x 1000 picture give min(0.5, 0.8) = 0.5, so the
		// picture is drawn at 1000 x 500 and moved down by 150.
		mFitScale = Math.min((float) vw / dw, (float) vh / dh);
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// The x scale is the zoom because the matrix only ever holds equal x and y scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/** Centres the picture on an axis where it is smaller than the view, else keeps the edges out of the view. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		// Example: a view 1000 wide and a picture mapped 1500 wide with its left at 100 get dx
		// -100, which puts the picture's left edge on the view's left edge.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mDragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends the drag, so the pinch is not also read as a move.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInView();
				setImageMatrix(mMatrix);
			}
			// The last point is updated even when nothing is dragged, so each delta is measured
			// from the latest event.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Consumed, so the view keeps receiving the later events of the gesture.
		return true;
	}
}
