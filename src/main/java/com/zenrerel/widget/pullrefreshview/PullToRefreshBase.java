/*
 * Vertical pull-to-refresh container holding a header LoadingLayout, the subclass's content view
 * and a footer LoadingLayout. Negative top and bottom padding of one header and one footer height
 * keeps both out of sight at first. Drags scroll the whole container: negative scrollY reveals the
 * header and positive scrollY reveals the footer. onInterceptTouchEvent decides when to take a
 * gesture from the content, onTouchEvent moves the container by a damped amount and updates
 * separate pull-down and pull-up states, and release either starts the refresh or load callback or
 * scrolls back. Callers must call the matching complete method when their work ends so the header
 * or footer hides again.
 */
package com.zenrerel.widget.pullrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器: 上面是刷新头, 中间是可刷新的view, 下面是加载尾.
 * 头和尾放在可见区域之外 (负的上下padding), 拖动时滚动整个容器把它们露出来.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 拖动距离和头部移动距离的比例 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * These states are shared with LoadingLayout.setState: RESET and PULL show the pull text,
	 * RELEASE shows the release text, and REFRESHING shows the spinner.
	 */
	protected static final int STATE_RESET = 0;
	protected static final int STATE_PULL = 1;
	protected static final int STATE_RELEASE = 2;
	protected static final int STATE_REFRESHING = 3;
	protected static final int STATE_NO_MORE_DATA = 4;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * The down and up states change independently; REFRESHING in one direction blocks a new pull
	 * from taking over in that direction.
	 */
	private int mPullDownState = STATE_RESET;
	private int mPullUpState = STATE_RESET;
	private int mTouchSlop;
	/**
	 * Y of the last handled event; each delta is measured from here rather than from the first
	 * touch.
	 */
	private float mLastMotionY = -1;
	/**
	 * Shared by the intercept and touch handlers: once it is true, later moves go straight to
	 * onTouchEvent until up or cancel clears it.
	 */
	private boolean mIsHandledTouchEvent = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// 60dp rounded to pixels, e.g. 120px at density 2; the footer uses the same height.
		mHeaderHeight = (int) (60 * density + 0.5f);
		mFooterHeight = mHeaderHeight;

		mHeaderLayout = new LoadingLayout(context, "下拉可以刷新", "松开后刷新");
		mFooterLayout = new LoadingLayout(context, "上拉可以加载更多", "松开后加载");
		// Called from the base constructor, so subclass field initialisers have not run yet.
		mRefreshableView = createRefreshableView(context, attrs);

		// Weight 1 gives the content all remaining height; the padding set below hides the
		// fixed-height header and footer.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
		// 头和尾移出可见区域
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
	}

	/** 创建可刷新的view */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已到顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 是否已到底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** 刷新头上显示的最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setSubText(label);
	}

	/** 下拉刷新完成, 收起刷新头 */
	public void onPullDownRefreshComplete() {
		// Acts only while a refresh runs, so repeated or stray calls are ignored; the scroll
		// resets only while the header is showing.
		if (mPullDownState == STATE_REFRESHING) {
			mPullDownState = STATE_RESET;
			mHeaderLayout.setState(STATE_RESET);
			if (getScrollY() < 0) {
				scrollTo(0, 0);
			}
		}
	}

	/** 上拉加载完成, 收起加载尾 */
	public void onPullUpRefreshComplete() {
		if (mPullUpState == STATE_REFRESHING) {
			mPullUpState = STATE_RESET;
			mFooterLayout.setState(STATE_RESET);
			if (getScrollY() > 0) {
				scrollTo(0, 0);
			}
		}
	}

	protected boolean isPullRefreshing() {
		return mPullDownState == STATE_REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullUpState == STATE_REFRESHING;
	}

	/** 开始加载更多 (滚动到底部或上拉松手时) */
	protected void startLoading() {
		// Stops a second load from starting while one runs, whether it was triggered by a drag
		// release or by list scrolling.
		if (isPullLoading()) {
			return;
		}
		mPullUpState = STATE_REFRESHING;
		mFooterLayout.setState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = STATE_REFRESHING;
		mHeaderLayout.setState(STATE_REFRESHING);
		// Keeps the header exactly fully visible while the refresh runs.
		scrollTo(0, -mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private boolean canPullDown() {
		return mPullRefreshEnabled && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		// Masking drops the pointer index bits so multi-touch events compare as plain actions.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a gesture has been taken, every later move goes to onTouchEvent without being
		// checked again.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// A gesture qualifies once the finger passes the touch slop, or at once if the header
			// or footer is already partly shown, such as a new touch while the container is still
			// scrolled.
			if (Math.abs(deltaY) > mTouchSlop || getScrollY() != 0) {
				// A revealed header or footer is taken over unless a refresh or load is running.
				// Otherwise only a downward drag with the content at its top, or an upward drag
				// with it at its bottom, is taken.
				if (getScrollY() != 0 && !isPullRefreshing() && !isPullLoading()) {
					// 头或尾已经露出, 继续由这里处理
					mIsHandledTouchEvent = true;
				} else if (deltaY > 0 && canPullDown() && !isPullRefreshing()) {
					mIsHandledTouchEvent = true;
				} else if (deltaY < 0 && canPullUp() && !isPullLoading()) {
					mIsHandledTouchEvent = true;
				}
				if (mIsHandledTouchEvent) {
					// Resetting the base point here keeps the slop distance from making the header
					// jump when onTouchEvent starts.
					mLastMotionY = event.getY();
				}
			}
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子view没有接下按下事件 (如列表为空) 时也由这里接着处理拖动
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			// Returning true keeps the move events coming to this view when no child took the down
			// event.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE: {
			float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			int scrollY = getScrollY();
			// Any revealed header, or a fresh downward pull from rest, goes to the header. An
			// upward drag while the header shows therefore pushes it back instead of revealing the
			// footer.
			if (scrollY < 0 || (scrollY == 0 && deltaY > 0 && canPullDown())) {
				mIsHandledTouchEvent = true;
				// Finger movement is divided by OFFSET_RADIO, so a 100px drag moves the container
				// 40px.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				return true;
			}
			if (scrollY > 0 || (scrollY == 0 && deltaY < 0 && canPullUp())) {
				mIsHandledTouchEvent = true;
				pullFooterLayout(deltaY / OFFSET_RADIO);
				return true;
			}
			mIsHandledTouchEvent = false;
			return false;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only gestures that this view moved are finished here.
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				if (getScrollY() < 0) {
					// Releasing past the threshold starts the refresh. Otherwise resetHeader
					// scrolls back to rest, or to full header height if a refresh is already
					// running.
					if (mPullDownState == STATE_RELEASE) {
						startRefreshing();
					} else {
						resetHeader();
					}
					return true;
				} else if (getScrollY() > 0) {
					if (mPullUpState == STATE_RELEASE) {
						// Pins the footer fully shown at mFooterHeight while the load runs.
						mFooterLayout.setState(STATE_REFRESHING);
						scrollTo(0, mFooterHeight);
						startLoading();
					} else {
						resetFooter();
					}
					return true;
				}
			}
			return false;
		}
		return false;
	}

	// 下拉: 露出刷新头, 超过头的高度就是"松开后刷新"
	private void pullHeaderLayout(float delta) {
		// Subtracting delta makes a downward drag (positive delta) push scrollY further negative.
		// Clamping at 0 keeps a header pull from scrolling into the footer.
		int newScrollY = (int) (getScrollY() - delta);
		if (newScrollY > 0) {
			newScrollY = 0;
		}
		scrollTo(0, newScrollY);
		if (!isPullRefreshing()) {
			// Release is armed once more than the full header height shows; with a 120px header
			// and damping of 2.5, that takes more than 300px of drag. While a refresh runs the
			// header can still move, but its state is left alone.
			mPullDownState = -newScrollY > mHeaderHeight ? STATE_RELEASE : STATE_PULL;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	// 上拉: 露出加载尾
	private void pullFooterLayout(float delta) {
		int newScrollY = (int) (getScrollY() - delta);
		// Mirrors pullHeaderLayout: clamped at 0, and armed once more than the full footer height
		// shows.
		if (newScrollY < 0) {
			newScrollY = 0;
		}
		scrollTo(0, newScrollY);
		if (!isPullLoading()) {
			mPullUpState = newScrollY > mFooterHeight ? STATE_RELEASE : STATE_PULL;
			mFooterLayout.setState(mPullUpState);
		}
	}

	private void resetHeader() {
		// A running refresh keeps the header at full height instead of hiding it.
		if (isPullRefreshing()) {
			scrollTo(0, -mHeaderHeight);
		} else {
			mPullDownState = STATE_RESET;
			mHeaderLayout.setState(STATE_RESET);
			scrollTo(0, 0);
		}
	}

	private void resetFooter() {
		if (isPullLoading()) {
			scrollTo(0, mFooterHeight);
		} else {
			mPullUpState = STATE_RESET;
			mFooterLayout.setState(STATE_RESET);
			scrollTo(0, 0);
		}
	}

	/**
	 * 刷新头/加载尾: 转圈 + 状态文字 (+ 最后更新时间).
	 */
	static class LoadingLayout extends LinearLayout {
		private ProgressBar mProgressBar;
		private TextView mStateText;
		private TextView mSubText;
		private String mPullText;
		private String mReleaseText;

		LoadingLayout(Context context, String pullText, String releaseText) {
			super(context);
			mPullText = pullText;
			mReleaseText = releaseText;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			float density = getResources().getDisplayMetrics().density;

			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pbParams.rightMargin = (int) (10 * density);
			addView(mProgressBar, pbParams);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mStateText = new TextView(context);
			mStateText.setTextSize(14);
			mStateText.setTextColor(Color.GRAY);
			mStateText.setText(pullText);
			texts.addView(mStateText);
			mSubText = new TextView(context);
			mSubText.setTextSize(12);
			mSubText.setTextColor(Color.GRAY);
			mSubText.setVisibility(View.GONE);
			texts.addView(mSubText);
			addView(texts);
		}

		void setSubText(CharSequence text) {
			// The text is shown after a fixed last-updated prefix; the line becomes visible only
			// once this is first called.
			mSubText.setText("最后更新：" + text);
			mSubText.setVisibility(View.VISIBLE);
		}

		void setStateText(CharSequence text) {
			mStateText.setText(text);
		}

		void setState(int state) {
			// Any state other than RELEASE or REFRESHING, including RESET and PULL, shows the pull
			// text with the spinner hidden.
			switch (state) {
			case STATE_RELEASE:
				mProgressBar.setVisibility(View.INVISIBLE);
				mStateText.setText(mReleaseText);
				break;
			case STATE_REFRESHING:
				mProgressBar.setVisibility(View.VISIBLE);
				mStateText.setText("正在加载...");
				break;
			default:
				mProgressBar.setVisibility(View.INVISIBLE);
				mStateText.setText(mPullText);
				break;
			}
		}
	}
}
