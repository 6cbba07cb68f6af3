/*
 * Stand-in for the Vitamio player library: there are no native codecs to unpack here, so the
 * library always reports itself initialised.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	private Vitamio() {
	}

	public static boolean isInitialized(Context context) {
		return true;
	}

	/** rawId names the packed native libraries; there is nothing to unpack. */
	public static boolean initialize(Context context, int rawId) {
		return true;
	}
}
