/*
 * Draws the image as a circle. ImageView's normal drawing goes into an offscreen bitmap the size
 * of the view, then a paint whose BitmapShader samples that bitmap fills a centred circle whose
 * radius is half the shorter side; a 200×100 view gives centre (100, 50) and radius 50.
 */
package com.zenrerel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 先按ImageView的方式画到位图上, 再用圆形裁剪画出来.
 */
public class RoundImageView extends ImageView {

	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// The bitmap, its canvas and the shader are rebuilt only when the size changes; otherwise
		// each frame reuses them and the shader reads the freshly drawn pixels.
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Clears the previous frame so transparent parts of the image don't keep old pixels.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mBitmapCanvas);
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
	}
}
