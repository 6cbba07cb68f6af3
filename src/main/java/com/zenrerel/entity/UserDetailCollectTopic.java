/*
 * Holds one favourite's id, thumbnail, like count and comment count as strings. The two counts can
 * be updated in place; id and thumbnail cannot.
 */
package com.zenrerel.entity;

/**
 * One topic in a user's favourites grid. The list is cached as JSON and compared with the fresh
 * page, so equals covers every field.
 */
public class UserDetailCollectTopic {
	private String id;
	private String thumb;
	private String likes;
	private String comments;

	public UserDetailCollectTopic(String id, String thumb, String likes, String comments) {
		this.id = id;
		this.thumb = thumb;
		this.likes = likes;
		this.comments = comments;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getLikes() {
		return likes;
	}

	/**
	 * Changing likes or comments changes hashCode, so an instance must not be mutated while it
	 * sits in a HashSet or serves as a HashMap key, or lookups will miss it.
	 */
	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public int hashCode() {
		// Mixes the same four fields that equals uses, with 31 as the multiplier and null as 0, so
		// equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((thumb == null) ? 0 : thumb.hashCode());
		result = prime * result + ((likes == null) ? 0 : likes.hashCode());
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Only exact UserDetailCollectTopic instances can compare equal; a subclass or null gives
		// false.
		if (obj == null || getClass() != obj.getClass())
			return false;
		UserDetailCollectTopic other = (UserDetailCollectTopic) obj;
		// Null-safe comparison: two null values match, while a null against a value does not.
		return (id == null ? other.id == null : id.equals(other.id))
				&& (thumb == null ? other.thumb == null : thumb.equals(other.thumb))
				&& (likes == null ? other.likes == null : likes.equals(other.likes))
				&& (comments == null ? other.comments == null : comments.equals(other.comments));
	}
}
