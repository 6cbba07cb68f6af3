/*
 * ViewPager that also feeds every touch to a GestureDetector. On a confirmed single tap it calls
 * OnItemClickListener with the adapter's current page view and the current item index. The view is
 * null when the adapter is not a BasePagerAdapter. ViewPager asks the child's
 * canScrollHorizontally to decide whether a drag pans the zoomed image or flips the page.
 */
package com.zenrerel.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 大图浏览的 ViewPager: 放大的图片还能拖动时由图片处理手势 (TouchImageView.canScrollHorizontally),
 * 拖到边缘才翻页; 单击回调 OnItemClickListener (当前页的视图和页码).
 */
public class GalleryViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClicked(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;
	private GestureDetector mTapDetector;

	public GalleryViewPager(Context context) {
		super(context);
		init(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 双击留给图片缩放, 单击确认后才算点击
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnItemClickListener != null) {
					View current = null;
					PagerAdapter adapter = getAdapter();
					if (adapter instanceof BasePagerAdapter) {
						current = ((BasePagerAdapter) adapter).getCurrentView();
					}
					mOnItemClickListener.onItemClicked(current, getCurrentItem());
				}
				// The return value only ends this detector's handling; dispatchTouchEvent passes
				// the event on either way.
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 只旁听, 不拦截: 事件照常分给图片和翻页
		mTapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
