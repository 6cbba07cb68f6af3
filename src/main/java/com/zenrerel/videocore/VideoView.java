package com.zenrerel.videocore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Video surface over the Vitamio player. setVideoPath opens the source and playback starts as
 * soon as it is prepared; the listeners set here get the player's events, also when they are set
 * after setVideoPath. A touch shows or hides the attached MediaController.
 */
public class VideoView extends SurfaceView {

	/** setVideoLayout: fit the view inside the space the parent gives, keeping the ratio */
	private static final int VIDEO_LAYOUT_FIT_PARENT = 4;

	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private int mVideoLayout = VIDEO_LAYOUT_FIT_PARENT;
	private float mAspectRatio = 0f;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		release();
		Log.i("setVideoPath %s", path);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setDisplay(getHolder());
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.prepareAsync();
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null)
			mMediaController.setVideoView(null);
		mMediaController = controller;
		if (controller != null)
			controller.setVideoView(this);
	}

	/**
	 * layout 4 fits the view inside its parent's space with width / height = aspectRatio; any
	 * other layout, or a ratio of 0, fills that space.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	public void stopPlayback() {
		release();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	void start() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
		updateController();
	}

	void pause() {
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
		updateController();
	}

	boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		updateController();
	}

	private void updateController() {
		if (mMediaController != null)
			mMediaController.updatePausePlay();
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("onPrepared");
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mp);
			// the listener may have stopped the playback
			if (mp == mMediaPlayer)
				start();
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("onCompletion");
			updateController();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp);
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e("Error: %d, %d", what, extra);
			updateController();
			if (mOnErrorListener != null)
				return mOnErrorListener.onError(mp, what, extra);
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			mMediaController.toggle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// the panel or screen is gone: nothing more to play
		release();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		if (mVideoLayout == VIDEO_LAYOUT_FIT_PARENT && mAspectRatio > 0.01f && width > 0) {
			if (height == 0 || width < height * mAspectRatio)
				height = (int) (width / mAspectRatio);
			else
				width = (int) (height * mAspectRatio);
		}
		setMeasuredDimension(width, height);
	}
}
