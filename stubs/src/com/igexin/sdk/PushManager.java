/*
 * Stand-in for the Getui push SDK (a push service; there is no push server here): initialising
 * registers nothing, so no client id and no pushed message is ever broadcast, and feedback has
 * nowhere to go.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
	}

	/** Always false: there is no push server to take the receipt. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return false;
	}
}
