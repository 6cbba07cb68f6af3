/*
 * Stand-in for the Vitamio player library (no native codecs here): the player behind
 * com.zenrerel.videocore.VideoView and the one handed to the listeners below. It decodes nothing:
 * prepareAsync reports prepared (or an error for a local file that is not there) on the main
 * looper, and start() plays nothing, so completion is reported right after it.
 */
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;

public class MediaPlayer {

	/** what given to OnErrorListener when the source cannot be opened */
	private static final int MEDIA_ERROR_UNKNOWN = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private float playbackSpeed = 1.0f;
	private String path;
	private boolean playing;
	private boolean released;
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;

	private final Runnable prepareTask = new Runnable() {
		@Override
		public void run() {
			if (released)
				return;
			if (isMissingLocalFile(path)) {
				// an error does not lead to completion
				if (onErrorListener != null)
					onErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
			if (onPreparedListener != null)
				onPreparedListener.onPrepared(MediaPlayer.this);
		}
	};

	private final Runnable completionTask = new Runnable() {
		@Override
		public void run() {
			if (released || !playing)
				return;
			playing = false;
			if (onCompletionListener != null)
				onCompletionListener.onCompletion(MediaPlayer.this);
		}
	};

	public void setDataSource(String path) {
		this.path = path;
	}

	/** nothing is decoded, so nothing is drawn on the surface */
	public void setDisplay(SurfaceHolder holder) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void prepareAsync() {
		handler.post(prepareTask);
	}

	public void start() {
		if (released || playing)
			return;
		playing = true;
		// nothing is decoded, so the playback ends at once
		handler.post(completionTask);
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(completionTask);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void release() {
		released = true;
		playing = false;
		handler.removeCallbacks(prepareTask);
		handler.removeCallbacks(completionTask);
	}

	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
	}

	/** Network sources are taken as they are; a plain path or file:// URI must name a file. */
	private static boolean isMissingLocalFile(String path) {
		if (path == null || path.length() == 0)
			return true;
		if (path.startsWith("file://"))
			return !new File(path.substring("file://".length())).exists();
		if (path.indexOf("://") > 0)
			return false;
		return !new File(path).exists();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		/** true when the listener handled the error */
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
