/*
 * Auto-advancing image pager. Each page is an ImageView whose image ImageLoader loads from a URI
 * list. A main-thread Handler reposts rollTask every ROLL_DELAY ms to step to the next page,
 * wrapping at the end. Every page change, data update and title update goes through showPage,
 * which highlights one of the caller's dot views and copies the matching title into the caller's
 * TextView. A touch down cancels the pending step; touch up or cancel, and reattaching to a
 * window, schedule a fresh step only after startRoll has set rolling.
 */
package com.zenrerel.widget;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 顶部广告轮播: 自动翻页, 底部小点和标题跟随当前页, 点击回调页码.
 */
public class RollViewPager extends ViewPager {

	/** 轮播间隔 */
	private static final long ROLL_DELAY = 4000;

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	private ArrayList<View> dotList;
	private int dotFocusedRes;
	private int dotNormalRes;
	private OnPagerClickCallback callback;
	private ArrayList<String> uriList = new ArrayList<String>();
	private TextView titleTV;
	private ArrayList<String> titleList;
	private RollAdapter adapter;
	private boolean rolling = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs on the main looper and always reposts itself, so once started it keeps ticking even
	 * with zero or one page. For example, with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
	 */
	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, ArrayList<View> dotList, int dotFocusedRes,
			int dotNormalRes, OnPagerClickCallback callback) {
		super(context);
		this.dotList = dotList;
		this.dotFocusedRes = dotFocusedRes;
		this.dotNormalRes = dotNormalRes;
		this.callback = callback;
		// This is the pager's single change listener and it drives the dots and title; a later
		// setOnPageChangeListener call on this pager replaces it.
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/** 设置图片地址 */
	public void setUriList(ArrayList<String> uriList) {
		this.uriList = uriList;
		// Whichever of setUriList or startRoll runs first creates the adapter, and later list
		// changes only notify it. Because getItemPosition returns POSITION_NONE, the pager
		// rebuilds every page, so new URIs show.
		if (adapter == null) {
			adapter = new RollAdapter();
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		showPage(getCurrentItem());
	}

	/** 设置标题栏和每页的标题 */
	public void setTitle(TextView titleTV, ArrayList<String> titleList) {
		this.titleTV = titleTV;
		this.titleList = titleList;
		showPage(getCurrentItem());
	}

	/** 开始轮播 */
	public void startRoll() {
		if (adapter == null) {
			adapter = new RollAdapter();
			setAdapter(adapter);
		}
		rolling = true;
		// Removing the task first keeps only one pending step even when startRoll is called
		// repeatedly.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_DELAY);
	}

	// 当前页的小点和标题
	private void showPage(int position) {
		if (dotList != null) {
			for (int i = 0; i < dotList.size(); i++) {
				// Dot i gets the focused background only when i equals the page; dots past the
				// page count stay normal.
				dotList.get(i).setBackgroundResource(i == position ? dotFocusedRes : dotNormalRes);
			}
		}
		// Titles are optional; a page with no matching title leaves the previous text in place.
		if (titleTV != null && titleList != null && position < titleList.size()) {
			titleTV.setText(titleList.get(position));
		}
	}

	// 手指按住时暂停轮播, 松开后继续
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only cancels here; up or cancel reschedules the step, so a finger held down pauses
			// rolling.
			handler.removeCallbacks(rollTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (rolling) {
				handler.removeCallbacks(rollTask);
				handler.postDelayed(rollTask, ROLL_DELAY);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (rolling) {
			handler.removeCallbacks(rollTask);
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the task before detaching stops the handler from stepping a pager that is off
		// screen; rolling stays true, so onAttachedToWindow resumes it.
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return uriList == null ? 0 : uriList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// position is captured per page, so the callback receives the index in uriList of the
			// page that was tapped.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onPagerClick(position);
					}
				}
			});
			ImageLoader.getInstance().displayImage(uriList.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
