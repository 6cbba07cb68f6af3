/*
 * Stand-in for the Easemob IM SDK (no IM server here): the messages exchanged with one user, kept
 * in memory. A message from that user counts as unread until resetUnreadMsgCount.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other user of this conversation. */
	public String getUserName() {
		return userName;
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (userName.equals(message.getFrom())) {
			unreadMsgCount++;
		}
	}
}
