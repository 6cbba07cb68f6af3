package com.zenrerel.effectimage.libs.declarations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture. The view covers the whole container; the sticker is drawn with
 * its own matrix (sticker pixels to container pixels). Drag the sticker to move it, drag the
 * scale button (bottom right) to resize and turn it, tap the delete button (top left) to remove it.
 * Buttons show only on the selected sticker.
 */
public class DeclarationControl extends View {
	/** Whether the stickers carry a text; the sticker screen sets it off before building its widget. */
	public static boolean isNeedText = false;

	public interface OnControlListener {
		void onSelected(DeclarationControl control);

		void onDelete(DeclarationControl control);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_SCALE = 2;
	private static final int MODE_DELETE = 3;

	private Bitmap mSticker;
	private Bitmap mScaleBtn;
	private Bitmap mDelBtn;
	private Matrix mStickerMatrix = new Matrix();
	private float mBtnSize;
	private boolean mSelected = true;
	private int mMode = MODE_NONE;
	private float mLastX, mLastY;
	private OnControlListener mListener;
	private MyPaint mPaint = new MyPaint();
	private MyPaint mLinePaint = new MyPaint();

	/**
	 * The sticker starts centred on (cx, cy), width pixels wide in the container.
	 */
	public DeclarationControl(Context context, Bitmap sticker, Bitmap scaleBtn, Bitmap delBtn, float cx, float cy,
			float width, OnControlListener listener) {
		super(context);
		mSticker = sticker;
		mScaleBtn = scaleBtn;
		mDelBtn = delBtn;
		mListener = listener;
		mBtnSize = 24 * context.getResources().getDisplayMetrics().density;
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
		float scale = width / sticker.getWidth();
		mStickerMatrix.setScale(scale, scale);
		mStickerMatrix.postTranslate(cx - sticker.getWidth() * scale / 2, cy - sticker.getHeight() * scale / 2);
	}

	public Bitmap getSticker() {
		return mSticker;
	}

	/** Sticker pixels to container pixels. */
	public Matrix getStickerMatrix() {
		return mStickerMatrix;
	}

	public void setSelectedControl(boolean selected) {
		mSelected = selected;
		invalidate();
	}

	/** Corners in container pixels: top left, top right, bottom right, bottom left. */
	private float[] getCorners() {
		float w = mSticker.getWidth();
		float h = mSticker.getHeight();
		float[] pts = new float[] { 0, 0, w, 0, w, h, 0, h };
		mStickerMatrix.mapPoints(pts);
		return pts;
	}

	private float[] getCenter() {
		float[] c = new float[] { mSticker.getWidth() / 2f, mSticker.getHeight() / 2f };
		mStickerMatrix.mapPoints(c);
		return c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mSticker, mStickerMatrix, mPaint);
		if (mSelected) {
			float[] p = getCorners();
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], mLinePaint);
			}
			drawButton(canvas, mDelBtn, p[0], p[1]);
			drawButton(canvas, mScaleBtn, p[4], p[5]);
		}
	}

	private void drawButton(Canvas canvas, Bitmap btn, float cx, float cy) {
		if (btn != null) {
			float half = mBtnSize / 2;
			canvas.drawBitmap(btn, null, new RectF(cx - half, cy - half, cx + half, cy + half), mPaint);
		}
	}

	private boolean onButton(float x, float y, float cx, float cy) {
		return Math.abs(x - cx) <= mBtnSize && Math.abs(y - cy) <= mBtnSize;
	}

	private boolean onSticker(float x, float y) {
		Matrix inverse = new Matrix();
		if (!mStickerMatrix.invert(inverse)) {
			return false;
		}
		float[] pt = new float[] { x, y };
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mSticker.getWidth() && pt[1] <= mSticker.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			float[] p = getCorners();
			if (mSelected && onButton(x, y, p[0], p[1])) {
				mMode = MODE_DELETE;
			} else if (mSelected && onButton(x, y, p[4], p[5])) {
				mMode = MODE_SCALE;
			} else if (onSticker(x, y)) {
				mMode = MODE_MOVE;
			} else {
				// Not on this sticker: the touch goes on to the views below.
				mMode = MODE_NONE;
				return false;
			}
			mLastX = x;
			mLastY = y;
			if (mListener != null) {
				mListener.onSelected(this);
			}
			return true;
		}
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_MOVE) {
				mStickerMatrix.postTranslate(x - mLastX, y - mLastY);
			} else if (mMode == MODE_SCALE) {
				float[] c = getCenter();
				double lastDist = Math.hypot(mLastX - c[0], mLastY - c[1]);
				double dist = Math.hypot(x - c[0], y - c[1]);
				if (lastDist > 0 && dist > mBtnSize / 2) {
					float scale = (float) (dist / lastDist);
					double lastAngle = Math.atan2(mLastY - c[1], mLastX - c[0]);
					double angle = Math.atan2(y - c[1], x - c[0]);
					mStickerMatrix.postScale(scale, scale, c[0], c[1]);
					mStickerMatrix.postRotate((float) Math.toDegrees(angle - lastAngle), c[0], c[1]);
				}
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_UP: {
			if (mMode == MODE_DELETE) {
				float[] p = getCorners();
				if (onButton(x, y, p[0], p[1]) && mListener != null) {
					mListener.onDelete(this);
				}
			}
			mMode = MODE_NONE;
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		}
		return mMode != MODE_NONE;
	}
}
