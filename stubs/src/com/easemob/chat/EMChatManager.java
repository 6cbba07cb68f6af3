/*
 * Stand-in for the Easemob IM SDK (no IM server here): the chat manager keeps the login state of
 * this process in memory. Any non-empty user name and password log in; callbacks are answered on
 * the calling thread, as the callers already run these calls on their own threads. Conversations
 * are kept in memory too, by the other user's name, and are dropped on logout.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	/** error code for an empty user name or password */
	private static final int ERROR_INVALID_USER = 101;

	private static EMChatManager instance;

	private String currentUser;
	private String currentUserNick;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = username;
			currentUserNick = null;
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			currentUserNick = null;
			conversations.clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	/** The logged-in user's name, or null (for the other managers of this stand-in). */
	synchronized String currentUser() {
		return currentUser;
	}

	/** Conversations live only in this process's memory, so there is nothing stored to load. */
	public void loadAllConversations() {
	}

	/** Sets the nick of the logged-in user; false when nobody is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** The conversation with username; a new empty one when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** A copy of all conversations, by the other user's name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations);
	}

	/** Sends as the logged-in user: the message joins the conversation with its receiver. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		EMConversation conversation;
		synchronized (this) {
			if (currentUser == null) {
				throw new EaseMobException("not logged in");
			}
			message.setFrom(currentUser);
			conversation = getConversation(message.getTo());
		}
		conversation.addMessage(message);
	}
}
