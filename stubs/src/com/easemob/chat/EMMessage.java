/*
 * Stand-in for the Easemob IM SDK (no IM server here): a text message kept in memory. The sender
 * is filled in by EMChatManager.sendMessage with the logged-in user.
 */
package com.easemob.chat;

public class EMMessage {

	private String from;
	private final String to;
	private final long msgTime;
	private final TextMessageBody body;

	private EMMessage(String to, TextMessageBody body) {
		this.to = to;
		this.body = body;
		this.msgTime = System.currentTimeMillis();
	}

	/** A text message to be sent to username. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(username, new TextMessageBody(content));
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Time the message was created, in milliseconds. */
	public long getMsgTime() {
		return msgTime;
	}

	public TextMessageBody getBody() {
		return body;
	}
}
