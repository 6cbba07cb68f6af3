/*
 * Page-dot indicator for the attached ViewPager. It draws one translucent outlined dot per page,
 * plus a solid white dot that slides between them using the pager's scroll offset. It becomes the
 * pager's page change listener, and each scroll or selection stores the page and offset and then
 * redraws. The page count is read from the pager's adapter at measure and draw time, so with no
 * pager or adapter nothing is drawn.
 */
package com.zenrerel.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器: 每页一个圆点, 当前页实心, 跟随ViewPager滑动.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mPageOffset;
	/**
	 * Dot radius in pixels (3dp); centres are three radii apart, which leaves one radius of gap
	 * between neighbouring dots.
	 */
	private float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x66FFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0x99CCCCCC);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// Replaces whatever listener the pager already had.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Keeps the solid dot on the last dot if the adapter has shrunk.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		// With radius 3, 3 pages and a 100px content width, the dots span 27px, so left = 50 -
		// 13.5 + 4.5 = 41 and the centres fall at 41, 50 and 59.
		float threeRadius = mRadius * 3;
		// 居中
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
				- (count * threeRadius) / 2f + mRadius * 1.5f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * threeRadius;
			canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// The offset moves the solid dot in proportion: page 0 with offset 0.5 puts it at 41 + 0.5
		// × 9 = 45.5, halfway to the next dot.
		float fillX = left + (mCurrentPage + mPageOffset) * threeRadius;
		canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The wanted size covers all dots plus padding, with 1px to cover truncation; resolveSize
		// then applies the parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 3 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of the pair being scrolled, so page plus offset gives a
		// continuous dot position.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
