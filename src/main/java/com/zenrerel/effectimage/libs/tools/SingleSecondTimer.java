/*
 * A timer that differs from AbstractTimer only in getInterval returning 1000.
 */
package com.zenrerel.effectimage.libs.tools;

import android.content.Context;

/**
 * Ticks once a second.
 */
public class SingleSecondTimer extends AbstractTimer {

	public SingleSecondTimer(Context context) {
		super(context);
	}

	@Override
	protected long getInterval() {
		return 1000;
	}
}
