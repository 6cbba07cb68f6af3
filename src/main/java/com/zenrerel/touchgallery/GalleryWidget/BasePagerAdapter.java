/*
 * Base pager adapter for a full-screen image gallery over a list of image addresses; subclasses
 * create the page views. ViewPager reports its primary page through setPrimaryItem. There the
 * adapter resets the zoom of the page it leaves, records the new position and view, and notifies
 * the listener. GalleryViewPager reads the stored view to report clicks, and destroyItem clears it
 * when that page is dropped.
 */
package com.zenrerel.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 大图浏览的页面适配器基类: 保存图片地址列表, 记住当前页, 当前页改变时回调 OnItemChangeListener.
 * 页面改变从 setPrimaryItem 得知 (ViewPager 的 OnPageChangeListener 留给页码指示器).
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	protected final Context mContext;
	protected final List<String> mResources;
	/**
	 * -1 means there is no page yet, so the first setPrimaryItem call, even for position 0, counts
	 * as a change.
	 */
	protected int mCurrentPosition = -1;
	/** 当前页的视图 */
	protected View mCurrentView;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (mCurrentPosition == position) {
			return;
		}
		// 翻走的那一页恢复原始大小
		if (mCurrentView instanceof TouchImageView) {
			((TouchImageView) mCurrentView).resetZoom();
		}
		mCurrentPosition = position;
		mCurrentView = (View) object;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	View getCurrentView() {
		return mCurrentView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (object == mCurrentView) {
			mCurrentView = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
