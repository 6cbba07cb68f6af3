/*
 * Flat holder of id, content, cuid, size, picture and video strings, with no reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class TopicPostBean implements Serializable{
	public String id;// 帖子id（主题id）
	public String content;// 帖子内容
	public String cuid;
	public String size;
	public String picture;
	public String video;
}
