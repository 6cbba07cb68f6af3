/*
 * ListView version of the pull container. It answers the base's top and bottom checks from the
 * list's child positions. When scroll loading is enabled, it adds a non-selectable load-more row
 * to the list and starts a load when scrolling stops or flings with the last row visible.
 * showFooterState keeps that row's text in step with the load state and the has-more flag; it runs
 * after enabling, each load start, each load completion and each flag change.
 */
package com.zenrerel.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView. 开启滚动加载时列表底部有"加载更多", 滚到底就加载下一页.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/**
	 * Assigned in createRefreshableView while the base constructor runs; giving this field an
	 * initialiser would reset it after that assignment.
	 */
	private ListView mListView;
	private LoadingLayout mLoadMoreFooter;
	private AbsListView.OnScrollListener mScrollListener;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// This view is the list's only scroll listener; outside listeners go through
		// setOnScrollListener and get forwarded events.
		listView.setOnScrollListener(this);
		mListView = listView;
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			// Added to the list only once; disabling scroll loading just hides it.
			if (mLoadMoreFooter == null) {
				mLoadMoreFooter = new LoadingLayout(getContext(), "加载更多", "加载更多");
				mLoadMoreFooter.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
				mListView.addFooterView(mLoadMoreFooter, null, false);
			}
			mLoadMoreFooter.setVisibility(View.VISIBLE);
			showFooterState();
		} else if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setVisibility(View.GONE);
		}
	}

	/** 是否还有下一页; 没有时底部显示"没有更多数据了", 不再滚动加载 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		showFooterState();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		showFooterState();
	}

	private void showFooterState() {
		if (mLoadMoreFooter == null) {
			return;
		}
		if (isPullLoading()) {
			mLoadMoreFooter.setState(STATE_REFRESHING);
		} else if (!mHasMoreData) {
			mLoadMoreFooter.setState(STATE_RESET);
			// setState first restores the default text, so the no-more text has to be set after
			// it.
			mLoadMoreFooter.setStateText("没有更多数据了");
		} else {
			mLoadMoreFooter.setState(STATE_RESET);
		}
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		showFooterState();
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// A missing or empty adapter counts as both top and bottom, so an empty list can be pulled
		// either way.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildCount() > 0) {
			// At the top when the first row is visible and its top has not scrolled above the
			// list's top padding.
			return mListView.getChildAt(0).getTop() >= mListView.getListPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition && mListView.getChildCount() > 0) {
			View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
			// At the bottom when the last position is visible and the last child ends inside the
			// list's bottom padding.
			return lastChild.getBottom() <= mListView.getHeight() - mListView.getListPaddingBottom();
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停下或快速滑动时, 已经看到最后一行就加载下一页
		if (isScrollLoadEnabled() && mHasMoreData && !isPullLoading() && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)) {
			Adapter adapter = mListView.getAdapter();
			// Loads when the last position is on screen; with 20 items, a last visible position of
			// 19 triggers it.
			if (adapter != null && !adapter.isEmpty()
					&& mListView.getLastVisiblePosition() >= adapter.getCount() - 1) {
				startLoading();
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
