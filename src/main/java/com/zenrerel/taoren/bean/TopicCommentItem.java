/*
 * Wraps a single TopicComment.Comment as data under its own ret, msg and time header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class TopicCommentItem implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public TopicComment.Comment data;
}
