/* Stand-in for the Umeng update SDK (an update service that always answers "no update"). */
package com.umeng.update;

public class UpdateConfig {

	/** Nothing here logs, so the debug switch changes nothing. */
	public static void setDebug(boolean debug) {
	}
}
