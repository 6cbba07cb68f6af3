/* Stand-in for the Easemob IM SDK (no IM server here): the group manager; groups live only in memory. */
package com.easemob.chat;

public class EMGroupManager {

	private static EMGroupManager instance;

	private EMGroupManager() {
	}

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	/** Groups are kept only in this process's memory, so there is nothing stored to load. */
	public void loadAllGroups() {
	}
}
