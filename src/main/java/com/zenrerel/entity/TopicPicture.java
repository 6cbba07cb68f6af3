/*
 * Holds one grid entry's id, thumbnail, dateline and picture count as strings, none of them
 * changeable after construction. pics has no getter; it is used only in equals and hashCode.
 */
package com.zenrerel.entity;

/**
 * One topic in a user's picture grid. The grid is grouped by dateline and cached as JSON, so
 * equals covers every field.
 */
public class TopicPicture {
	private String id;
	private String thumb;
	private String dateline;
	private String pics;// 图片张数

	public TopicPicture(String id, String thumb, String dateline, String pics) {
		this.id = id;
		this.thumb = thumb;
		this.dateline = dateline;
		this.pics = pics;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDateline() {
		return dateline;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier mix over the same four fields that equals compares, with null
		// counted as 0, so equal objects always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((thumb == null) ? 0 : thumb.hashCode());
		result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
		result = prime * result + ((pics == null) ? 0 : pics.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass instance never equals a TopicPicture;
		// null gives false.
		if (obj == null || getClass() != obj.getClass())
			return false;
		TopicPicture other = (TopicPicture) obj;
		// Each field is compared null-safely: two nulls count as equal, while a null and a value
		// do not.
		return (id == null ? other.id == null : id.equals(other.id))
				&& (thumb == null ? other.thumb == null : thumb.equals(other.thumb))
				&& (dateline == null ? other.dateline == null : dateline.equals(other.dateline))
				&& (pics == null ? other.pics == null : pics.equals(other.pics));
	}
}
