/*
 * Stand-in for the Vitamio player library (no native codecs here): the player handed to the
 * listeners below. It decodes nothing.
 */
package io.vov.vitamio;

public class MediaPlayer {

	private float playbackSpeed = 1.0f;

	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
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
