package com.zenrerel.effectimage.camera;

/**
 * The time bars under the trim player (TrimTimeBar) report scrubbing through this listener; all
 * times are in milliseconds.
 */
public class TimeBar {

	private TimeBar() {
	}

	public interface Listener {
		/** a handle was grabbed */
		void onScrubbingStart();

		/** the grabbed handle is now at time */
		void onScrubbingMove(int time);

		/** the handle was let go at time; the kept range is trimStartTime..trimEndTime */
		void onScrubbingEnd(int time, int trimStartTime, int trimEndTime);
	}
}
