/*
 * Scrolling strip of text tabs built from the titles in the attached ViewPager's adapter.
 * setViewPager makes this the pager's page change listener and builds one tab per page. Tapping a
 * tab sets the pager's page; the pager's onPageSelected then recolours the tabs, moves the
 * underline and scrolls the selected tab to the middle. Because this view holds the pager's
 * listener slot, every page event is passed on to the listener given to setOnPageChangeListener.
 * mSelectedTabIndex is shared with the inner TabLayout, which reads it to draw the underline.
 */
package com.zenrerel.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器: 每页一个标题, 点标题翻到那页, 当前标题高亮并滚到可见处.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = Color.rgb(0xff, 0x66, 0x00);
	private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);

	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new TabLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// Replaces any listener the pager had; other code must register through this class's
		// setOnPageChangeListener to keep getting events.
		view.setOnPageChangeListener(this);
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Needs setViewPager first. Sets the pager's page and selects the tab at once, without waiting
	 * for the page event.
	 */
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	// 按适配器的标题重建标签
	private void buildTabs() {
		mTabLayout.removeAllViews();
		// The pager must already have an adapter. Titles are read only here, and setViewPager
		// returns early for the same pager, so the tabs are rebuilt only when a different pager is
		// attached.
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		int pad = dp(12);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title gives an empty tab instead of failing.
			tab.setText(title == null ? "" : title);
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setFocusable(true);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void selectTab(int item) {
		mSelectedTabIndex = item;
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			if (selected) {
				scrollToTab(tab);
			}
		}
		mTabLayout.invalidate();
	}

	private void scrollToTab(final View tab) {
		// Posted so the tab's position and width are read after layout. The offset centres the
		// tab: a 100px tab at left 300 in a 400px strip scrolls to 300 - 150 = 150, putting its
		// centre at the strip's middle.
		post(new Runnable() {
			@Override
			public void run() {
				int scrollPos = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: 12dp at density 2.625 is 31.5, plus 0.5 gives 32.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	// 标签行, 在选中的标签下画一条线
	private class TabLayout extends LinearLayout {
		private final Paint mLinePaint = new Paint();

		TabLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			mLinePaint.setColor(COLOR_SELECTED);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// Drawn after the children so the 2dp line sits over the bottom edge of the selected
			// tab; an index outside the children draws no line.
			if (mSelectedTabIndex >= 0 && mSelectedTabIndex < getChildCount()) {
				View tab = getChildAt(mSelectedTabIndex);
				canvas.drawRect(tab.getLeft(), getHeight() - dp(2), tab.getRight(), getHeight(), mLinePaint);
			}
		}
	}
}
