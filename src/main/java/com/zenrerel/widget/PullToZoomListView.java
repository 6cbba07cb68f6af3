/*
 * ListView with a header whose background image stretches while the list sits at its top and the
 * finger pulls down. onTouchEvent turns half of each downward move into mZoomOffset, and
 * HeaderContainer adds that offset to the header's height on its next measure; on release a 200 ms
 * animator runs the offset back to 0. The offset is capped at the header's base height.
 */
package com.zenrerel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 顶部带背景图的列表: 在顶部继续下拉时背景图拉高放大, 松手后弹回.
 */
public class PullToZoomListView extends ListView {

	private HeaderContainer mHeaderContainer;
	private ImageView mHeaderImage;
	/** 下拉多出来的高度 */
	private int mZoomOffset = 0;
	private float mLastY = -1;
	private ValueAnimator mResetAnimator;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderContainer = new HeaderContainer(context);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header is added in every constructor, so it is the list's first row.
		addHeaderView(mHeaderContainer);
	}

	/** 头部容器, 背景图之上的内容加在这里 */
	public ViewGroup getHeaderContainer() {
		return mHeaderContainer;
	}

	/** 头部背景图 */
	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 用屏幕坐标, 从头部子view转过来的事件和列表自己的事件坐标一致
		float y = ev.getRawY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels a running spring-back, so the drag continues from the current
			// offset.
			stopReset();
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move without a seen down starts tracking here instead of jumping.
			if (mLastY < 0) {
				mLastY = y;
				break;
			}
			float dy = y - mLastY;
			mLastY = y;
			// Zooming applies when pulling down at the top, or while an offset remains, so pushing
			// up shrinks it first.
			if (isHeaderAtTop() && (dy > 0 || mZoomOffset > 0)) {
				int max = Math.max(mHeaderContainer.getBaseHeight(), 1);
				// Only half of the drag is applied: a 60 px pull from offset 0 gives 30, and the
				// result is clamped to 0 through the base height.
				int offset = (int) (mZoomOffset + dy / 2);
				offset = Math.max(0, Math.min(offset, max));
				if (offset != mZoomOffset) {
					setZoomOffset(offset);
				}
				// While zoomed the event is consumed so the list does not also scroll.
				if (mZoomOffset > 0) {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mZoomOffset > 0) {
				resetZoom();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True only while the header is row 0, still attached to this list and not scrolled above the
	 * top padding.
	 */
	private boolean isHeaderAtTop() {
		return getFirstVisiblePosition() == 0 && mHeaderContainer.getParent() == this
				&& mHeaderContainer.getTop() >= getListPaddingTop();
	}

	private void setZoomOffset(int offset) {
		mZoomOffset = offset;
		// The new offset takes effect when HeaderContainer measures again.
		mHeaderContainer.requestLayout();
	}

	// 松手后弹回原高度
	private void resetZoom() {
		stopReset();
		mResetAnimator = ValueAnimator.ofInt(mZoomOffset, 0);
		mResetAnimator.setDuration(200);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setZoomOffset((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	private void stopReset() {
		if (mResetAnimator != null) {
			mResetAnimator.cancel();
			mResetAnimator = null;
		}
	}

	/**
	 * 头部高度由上面的内容决定 (没有内容时为宽度的一半), 背景图铺满并随下拉加高.
	 */
	private class HeaderContainer extends FrameLayout {
		private int mBaseHeight;

		HeaderContainer(Context context) {
			super(context);
		}

		int getBaseHeight() {
			return mBaseHeight;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight = 0;
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child == mHeaderImage || child.getVisibility() == View.GONE) {
					continue;
				}
				// Content is measured with no height limit, so its own height sets the header's
				// base.
				measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
				contentHeight = Math.max(contentHeight,
						child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			if (contentHeight == 0) {
				// With no content the base is half the width, e.g. 540 for a 1080-pixel width.
				contentHeight = width / 2;
			}
			mBaseHeight = contentHeight + getPaddingTop() + getPaddingBottom();
			int height = mBaseHeight + mZoomOffset;
			// The image is forced to the full width and to the base plus zoom height.
			mHeaderImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}
	}
}
