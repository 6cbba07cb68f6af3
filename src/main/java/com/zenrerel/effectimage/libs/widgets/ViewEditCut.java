package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrerel.effectimage.libs.tools.MyData;

/**
 * Shows a picture fitted in the view with a crop frame over it. Drag inside the frame to move it,
 * drag a corner to resize it (keeping the chosen ratio unless free). The frame is kept as
 * fractions of the picture, read back by getPoints.
 */
public class ViewEditCut extends View {
	private static final int TOUCH_NONE = -1;
	private static final int TOUCH_MOVE = 4;

	private Bitmap mBitmap;
	/** Crop frame as fractions of the picture: left, top, right, bottom in 0..1. */
	private RectF mCrop = new RectF(0, 0, 1, 1);
	/** Width / height of the frame in picture pixels; 0 = free. */
	private float mRatio = 0;
	private RectF mImageRect = new RectF();
	private int mTouch = TOUCH_NONE;
	private float mLastX, mLastY;
	private float mHandle;
	private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mShadePaint = new Paint();
	private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewEditCut(Context context) {
		super(context);
		init();
	}

	public ViewEditCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHandle = 16 * MyData.density;
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * MyData.density);
		mHandlePaint.setColor(Color.WHITE);
	}

	/** Shows the picture with the frame over all of it, free ratio. */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mRatio = 0;
		mCrop.set(0, 0, 1, 1);
		layoutImage();
		invalidate();
	}

	public Bitmap getOrignalBitmap() {
		return mBitmap;
	}

	/**
	 * The biggest centred frame of a ratio: 0 the picture's own, 1 1:1, 3 4:3, 5 3:4, 6 16:9,
	 * 7 9:16 (any other code: the picture's own).
	 */
	public void setRectSelcetBySize(int code) {
		if (mBitmap == null) {
			return;
		}
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		switch (code) {
		case 1:
			mRatio = 1f;
			break;
		case 3:
			mRatio = 4f / 3f;
			break;
		case 5:
			mRatio = 3f / 4f;
			break;
		case 6:
			mRatio = 16f / 9f;
			break;
		case 7:
			mRatio = 9f / 16f;
			break;
		default:
			mRatio = bw / bh;
			break;
		}
		float w = bw;
		float h = w / mRatio;
		if (h > bh) {
			h = bh;
			w = h * mRatio;
		}
		float l = (bw - w) / 2f / bw;
		float t = (bh - h) / 2f / bh;
		mCrop.set(l, t, l + w / bw, t + h / bh);
		invalidate();
	}

	/** The frame keeps its place and can then be resized freely. */
	public void setFree() {
		mRatio = 0;
		invalidate();
	}

	/** x1, y1, x2, y2 of the frame as fractions of the picture; null without a picture. */
	public float[] getPoints() {
		if (mBitmap == null) {
			return null;
		}
		return new float[] { mCrop.left, mCrop.top, mCrop.right, mCrop.bottom };
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/** Fits the picture in the view, leaving room for the corner handles. */
	private void layoutImage() {
		if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			mImageRect.setEmpty();
			return;
		}
		float vw = getWidth() - 2 * mHandle;
		float vh = getHeight() - 2 * mHandle;
		float scale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		float l = (getWidth() - w) / 2f;
		float t = (getHeight() - h) / 2f;
		mImageRect.set(l, t, l + w, t + h);
	}

	/** The frame in view pixels. */
	private RectF getFrame() {
		return new RectF(mImageRect.left + mCrop.left * mImageRect.width(),
				mImageRect.top + mCrop.top * mImageRect.height(),
				mImageRect.left + mCrop.right * mImageRect.width(),
				mImageRect.top + mCrop.bottom * mImageRect.height());
	}

	private void setFrame(RectF frame) {
		mCrop.set((frame.left - mImageRect.left) / mImageRect.width(),
				(frame.top - mImageRect.top) / mImageRect.height(),
				(frame.right - mImageRect.left) / mImageRect.width(),
				(frame.bottom - mImageRect.top) / mImageRect.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled() || mImageRect.isEmpty()) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
		RectF f = getFrame();
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, f.top, mShadePaint);
		canvas.drawRect(mImageRect.left, f.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
		canvas.drawRect(mImageRect.left, f.top, f.left, f.bottom, mShadePaint);
		canvas.drawRect(f.right, f.top, mImageRect.right, f.bottom, mShadePaint);
		canvas.drawRect(f, mFramePaint);
		float r = mHandle / 2;
		canvas.drawCircle(f.left, f.top, r, mHandlePaint);
		canvas.drawCircle(f.right, f.top, r, mHandlePaint);
		canvas.drawCircle(f.right, f.bottom, r, mHandlePaint);
		canvas.drawCircle(f.left, f.bottom, r, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mImageRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		RectF f = getFrame();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// corners: 0 top left, 1 top right, 2 bottom right, 3 bottom left
			float[] cx = new float[] { f.left, f.right, f.right, f.left };
			float[] cy = new float[] { f.top, f.top, f.bottom, f.bottom };
			mTouch = TOUCH_NONE;
			for (int i = 0; i < 4; i++) {
				if (Math.abs(x - cx[i]) <= mHandle * 1.5f && Math.abs(y - cy[i]) <= mHandle * 1.5f) {
					mTouch = i;
					break;
				}
			}
			if (mTouch == TOUCH_NONE && f.contains(x, y)) {
				mTouch = TOUCH_MOVE;
			}
			mLastX = x;
			mLastY = y;
			return mTouch != TOUCH_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mTouch == TOUCH_MOVE) {
				float dx = Math.max(mImageRect.left - f.left, Math.min(mImageRect.right - f.right, x - mLastX));
				float dy = Math.max(mImageRect.top - f.top, Math.min(mImageRect.bottom - f.bottom, y - mLastY));
				f.offset(dx, dy);
				setFrame(f);
			} else if (mTouch != TOUCH_NONE) {
				resizeFrame(f, mTouch, x, y);
				setFrame(f);
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouch = TOUCH_NONE;
			return true;
		}
		return true;
	}

	/** Moves a corner to (x, y) with the opposite corner fixed, within the picture. */
	private void resizeFrame(RectF f, int corner, float x, float y) {
		boolean left = corner == 0 || corner == 3;
		boolean top = corner == 0 || corner == 1;
		float ax = left ? f.right : f.left;
		float ay = top ? f.bottom : f.top;
		float maxW = left ? ax - mImageRect.left : mImageRect.right - ax;
		float maxH = top ? ay - mImageRect.top : mImageRect.bottom - ay;
		float min = Math.min(2 * mHandle, Math.min(mImageRect.width(), mImageRect.height()));
		float w = Math.max(min, Math.min(maxW, left ? ax - x : x - ax));
		float h = Math.max(min, Math.min(maxH, top ? ay - y : y - ay));
		if (mRatio > 0) {
			w = Math.min(Math.min(w, maxW), maxH * mRatio);
			h = w / mRatio;
		}
		f.left = left ? ax - w : ax;
		f.right = left ? ax : ax + w;
		f.top = top ? ay - h : ay;
		f.bottom = top ? ay : ay + h;
	}
}
