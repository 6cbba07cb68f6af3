/*
 * Stand-in for the Easemob IM SDK (no IM server here): the contact manager keeps the blacklist in
 * memory.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance;

	private final List<String> blacklist = new ArrayList<String>();

	private EMContactManager() {
	}

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	/** A copy of the blacklist, so callers may sort or change it. */
	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blacklist);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		if (!EMChatManager.getInstance().isLoggedIn()) {
			throw new EaseMobException("not logged in");
		}
		blacklist.remove(username);
	}
}
