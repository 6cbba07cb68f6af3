/*
 * Stand-in for the Getui push SDK (a push service; there is no push server here): initialising
 * registers nothing, so no client id is ever broadcast, and feedback has nowhere to go. A message
 * reaches the app only when deliverMessage is called (by a test, in place of the push server): it is
 * broadcast to the app's receiver the way the service hands on a pass-through message.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	/** the broadcast the app's receiver is declared for in the manifest */
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
	/** Bundle "action" of a pass-through message (payload, taskid, messageid) */
	private static final int GET_MSG_DATA = 10001;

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

	/** Hands a pass-through message to the app's receiver, as the push service does when one arrives. */
	public void deliverMessage(Context context, String taskid, String messageid, byte[] payload) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_MSG_DATA);
		intent.putExtra("taskid", taskid);
		intent.putExtra("messageid", messageid);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}
}
