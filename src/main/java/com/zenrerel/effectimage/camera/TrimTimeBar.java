/*
 * Draws a trim bar and turns touches into time changes. setTime loads the total length, the kept
 * range and the current time, and onDraw maps them to x positions along a padded track.
 * onTouchEvent picks the handle nearest the touch and moves it with each event. It reports the
 * start and each move to the listener, and at the end it reports the final range. Time and x
 * convert linearly through timeToX and xToTime, and clamping keeps 0 ≤ trim start ≤ current ≤ trim
 * end ≤ total.
 */
package com.zenrerel.effectimage.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zenrerel.recorder.Util;

/**
 * Time bar of the trim screen: a track for the whole video with two handles for the kept range
 * (trim start / trim end) and a play head inside it. Dragging a handle reports the scrubbing to
 * the listener in milliseconds; a drag on the track moves the play head.
 */
public class TrimTimeBar extends View {

	/**
	 * What the current touch gesture drags; NONE between gestures.
	 */
	private static final int NONE = 0;
	private static final int PLAYHEAD = 1;
	private static final int TRIM_START = 2;
	private static final int TRIM_END = 3;

	private TimeBar.Listener mListener;

	private int mCurrentTime;
	private int mTotalTime;
	private int mTrimStartTime;
	private int mTrimEndTime;

	private int mDragging = NONE;

	private Paint mTrackPaint;
	private Paint mRangePaint;
	private Paint mHandlePaint;
	private Paint mPlayheadPaint;
	private Paint mTextPaint;

	private float mHandleRadius;
	private float mTouchSlop;
	private int mBarHeight;

	public TrimTimeBar(Context context, TimeBar.Listener listener) {
		super(context);
		mListener = listener;
		// Sizes are given in dp and scaled to pixels: on a density-2 screen the handle radius is
		// 20px and the touch slop is 48px.
		float density = context.getResources().getDisplayMetrics().density;
		mHandleRadius = 10 * density;
		mTouchSlop = 24 * density;
		mBarHeight = (int) (56 * density);

		mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackPaint.setColor(Color.GRAY);
		mTrackPaint.setStrokeWidth(4 * density);
		mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRangePaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		mRangePaint.setStrokeWidth(4 * density);
		mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHandlePaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		mPlayheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPlayheadPaint.setColor(Color.WHITE);
		mPlayheadPaint.setStrokeWidth(2 * density);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(12 * density);
	}

	/** all in milliseconds; invalid values are clamped into 0..totalTime */
	public void setTime(int currentTime, int totalTime, int trimStartTime, int trimEndTime) {
		// Values are clamped in order, so each bound is fixed before the next: setTime(5000,
		// 10000, 12000, 3000) gives start 10000, end 10000 and current 10000.
		mTotalTime = Math.max(totalTime, 0);
		mTrimStartTime = clamp(trimStartTime, 0, mTotalTime);
		mTrimEndTime = clamp(trimEndTime, mTrimStartTime, mTotalTime);
		mCurrentTime = clamp(currentTime, mTrimStartTime, mTrimEndTime);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for 56dp of height unless the parent's height spec says otherwise.
		int height = resolveSize(mBarHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float left = barLeft();
		float right = barRight();
		canvas.drawLine(left, y, right, y, mTrackPaint);
		// With no length, only the grey track is drawn; returning here also keeps timeToX from
		// dividing by zero.
		if (mTotalTime <= 0)
			return;
		float startX = timeToX(mTrimStartTime);
		float endX = timeToX(mTrimEndTime);
		canvas.drawLine(startX, y, endX, y, mRangePaint);
		float playX = timeToX(mCurrentTime);
		canvas.drawLine(playX, y - mHandleRadius * 1.5f, playX, y + mHandleRadius * 1.5f, mPlayheadPaint);
		canvas.drawCircle(startX, y, mHandleRadius, mHandlePaint);
		canvas.drawCircle(endX, y, mHandleRadius, mHandlePaint);

		String start = Util.getRecordingTimeFromMillis(mTrimStartTime);
		String end = Util.getRecordingTimeFromMillis(mTrimEndTime);
		float textY = getHeight() - mTextPaint.descent();
		canvas.drawText(start, left, textY, mTextPaint);
		canvas.drawText(end, right - mTextPaint.measureText(end), textY, mTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTotalTime <= 0)
			return false;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = pick(x);
			// Stops a scrolling parent from taking over the drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			mListener.onScrubbingStart();
			// The down event already moves the picked target, so a tap on the track jumps the play
			// head to that spot.
			mListener.onScrubbingMove(moveTo(x));
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == NONE)
				return false;
			mListener.onScrubbingMove(moveTo(x));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging == NONE)
				return false;
			int time = moveTo(x);
			// Reset before reporting, so the next gesture starts clean; the listener gets the
			// final time and the kept range.
			mDragging = NONE;
			mListener.onScrubbingEnd(time, mTrimStartTime, mTrimEndTime);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** the handle near x; the play head when neither trim handle is in reach */
	private int pick(float x) {
		float toStart = Math.abs(x - timeToX(mTrimStartTime));
		float toEnd = Math.abs(x - timeToX(mTrimEndTime));
		// A trim handle within the slop wins: the nearer one first, and the start handle on a tie.
		// With handles at x 100 and 300 and a 24px slop, a touch at 110 drags the start handle and
		// a touch at 200 drags the play head.
		if (toStart <= mTouchSlop || toEnd <= mTouchSlop)
			return toStart <= toEnd ? TRIM_START : TRIM_END;
		return PLAYHEAD;
	}

	/** moves the dragged handle to x and returns the time to show (the play head follows a trim handle) */
	private int moveTo(float x) {
		int time = xToTime(x);
		if (mDragging == TRIM_START) {
			// Each trim handle is clamped against the other, so the two can meet but never cross.
			mTrimStartTime = clamp(time, 0, mTrimEndTime);
			mCurrentTime = mTrimStartTime;
		} else if (mDragging == TRIM_END) {
			mTrimEndTime = clamp(time, mTrimStartTime, mTotalTime);
			mCurrentTime = mTrimEndTime;
		} else {
			// A play head drag stays inside the kept range.
			mCurrentTime = clamp(time, mTrimStartTime, mTrimEndTime);
		}
		invalidate();
		return mCurrentTime;
	}

	private float barLeft() {
		// The track is inset by the handle radius, so a handle at either end is drawn whole.
		return getPaddingLeft() + mHandleRadius;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - mHandleRadius;
	}

	private float timeToX(int time) {
		float width = barRight() - barLeft();
		// Linear map: with the track running from x 10 to 310 and a 60000 ms total, 30000 ms lands
		// at 10 + 300 × 30000 / 60000 = 160.
		return barLeft() + width * time / mTotalTime;
	}

	private int xToTime(float x) {
		float width = barRight() - barLeft();
		// Before layout the width may be zero or less; in that case 0 ms is returned instead of
		// dividing by the width.
		if (width <= 0)
			return 0;
		// The cast truncates toward zero, and touches outside the track are clamped to 0..total.
		return clamp((int) ((x - barLeft()) * mTotalTime / width), 0, mTotalTime);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}
}
