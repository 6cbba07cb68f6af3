/*
 * Stand-in for the Easemob IM SDK (no IM server here): the contact manager keeps each user's
 * blacklist in memory, by the logged-in user's name, for the life of the process.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static EMContactManager instance;

	private final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();

	private EMContactManager() {
	}

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	/** A copy of the logged-in user's blacklist, so callers may sort or change it; empty when nobody is logged in. */
	public synchronized List<String> getBlackListUsernames() {
		String user = EMChatManager.getInstance().currentUser();
		List<String> list = user == null ? null : blacklists.get(user);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Puts username on the logged-in user's blacklist (once). */
	public synchronized void addUserToBlackList(String username) throws EaseMobException {
		List<String> list = blacklist();
		if (!list.contains(username)) {
			list.add(username);
		}
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blacklist().remove(username);
	}

	private List<String> blacklist() throws EaseMobException {
		String user = EMChatManager.getInstance().currentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		List<String> list = blacklists.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			blacklists.put(user, list);
		}
		return list;
	}
}
