package com.zenrerel.recorder;

import java.util.Locale;

public class Util {

	/**
	 * A length in milliseconds as "mm:ss", e.g. 65400 gives "01:05" (whole seconds). Callers turn
	 * it back into milliseconds by splitting on ':'.
	 */
	public static String getRecordingTimeFromMillis(long millis) {
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
