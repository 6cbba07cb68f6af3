package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.os.Handler;

/**
 * Sends the message "what" to the handler once every interval, from startTimer until stopTimer.
 * The ticks run on the handler's own thread.
 */
public abstract class AbstractTimer {
	protected Context mContext;
	private Handler mHandler;
	private int mWhat;
	private boolean mRunning = false;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning || mHandler == null) {
				return;
			}
			mHandler.sendEmptyMessage(mWhat);
			mHandler.postDelayed(this, getInterval());
		}
	};

	public AbstractTimer(Context context) {
		mContext = context;
	}

	/** Milliseconds between two ticks. */
	protected abstract long getInterval();

	public void setHandler(Handler handler, int what) {
		stopTimer();
		mHandler = handler;
		mWhat = what;
	}

	/** The first tick comes one interval after the start. */
	public void startTimer() {
		if (mHandler == null) {
			return;
		}
		mHandler.removeCallbacks(mTick);
		mRunning = true;
		mHandler.postDelayed(mTick, getInterval());
	}

	public void stopTimer() {
		mRunning = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(mTick);
		}
	}
}
