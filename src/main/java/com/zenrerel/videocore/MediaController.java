package com.zenrerel.videocore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Play/pause bar for a VideoView (attached with VideoView.setMediaController). Touching the video
 * shows or hides it; once shown it hides itself again after the given number of seconds.
 */
public class MediaController extends LinearLayout {

	private VideoView mVideoView;
	private ImageButton mPauseButton;
	private int mTimeoutSeconds;

	/**
	 * @param embedded true: the bar is added into anchor when anchor is a ViewGroup
	 * @param anchor the view the bar belongs to
	 * @param timeoutSeconds seconds the bar stays up once shown; 0 keeps it up
	 */
	public MediaController(Context context, boolean embedded, View anchor, int timeoutSeconds) {
		super(context);
		mTimeoutSeconds = timeoutSeconds;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.argb(0x80, 0, 0, 0));

		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(Color.TRANSPARENT);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView == null)
					return;
				if (mVideoView.isPlaying())
					mVideoView.pause();
				else
					mVideoView.start();
				show();
			}
		});
		addView(mPauseButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		if (embedded && anchor instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) anchor;
			group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	void setVideoView(VideoView videoView) {
		mVideoView = videoView;
		updatePausePlay();
	}

	void toggle() {
		if (getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	void updatePausePlay() {
		boolean playing = mVideoView != null && mVideoView.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private void show() {
		setVisibility(View.VISIBLE);
		updatePausePlay();
		removeCallbacks(mHideTask);
		if (mTimeoutSeconds > 0)
			postDelayed(mHideTask, mTimeoutSeconds * 1000L);
	}

	private void hide() {
		removeCallbacks(mHideTask);
		setVisibility(View.GONE);
	}

	private final Runnable mHideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
}
