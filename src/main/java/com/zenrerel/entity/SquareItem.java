/*
 * Holds a topic row; only comments, likes, islike and isfollow can change after construction.
 * equals and hashCode cover the same 23 fields, so items that are equal under equals also share a
 * hash code. The list and map fields compare by content through their own equals: element by
 * element for the lists, entry by entry for the maps.
 */
package com.zenrerel.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One topic in a square list. Lists are cached as JSON (GsonTools) and compared with the fresh
 * page, so equals covers every field.
 */
public class SquareItem {
	private String id;
	private String uid;
	private ArrayList<String> thumb;
	private String dateline;
	private String comments;
	private String likes;
	private ArrayList<HashMap<String, String>> newLike;// uid, face
	private ArrayList<HashMap<String, String>> newComment;// uid, nickname, face, content
	private String content;
	private String islike;
	private String isfollow;
	/**
	 * Has no getter, yet it still counts in equals and hashCode.
	 */
	private ArrayList<String> tags;
	private ArrayList<String> doyen;
	private String nickname;
	private String face;
	private String typeid;
	private String distance;
	private String reserve1;// callers always pass ""
	private String reserve2;// callers always pass ""
	private String ulv;// 用户等级
	private String location;
	private String themeid;
	private String themetitle;

	public SquareItem(String id, String uid, ArrayList<String> thumb,
			String dateline, String comments, String likes,
			ArrayList<HashMap<String, String>> newLike,
			ArrayList<HashMap<String, String>> newComment, String content,
			String islike, String isfollow, ArrayList<String> tags,
			ArrayList<String> doyen, String nickname, String face,
			String typeid, String distance, String reserve1, String reserve2,
			String lv, String location, String themeid, String themetitle) {
		this.id = id;
		this.uid = uid;
		this.thumb = thumb;
		this.dateline = dateline;
		this.comments = comments;
		this.likes = likes;
		this.newLike = newLike;
		this.newComment = newComment;
		this.content = content;
		this.islike = islike;
		this.isfollow = isfollow;
		this.tags = tags;
		this.doyen = doyen;
		this.nickname = nickname;
		this.face = face;
		this.typeid = typeid;
		this.distance = distance;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		// The lv parameter lands in ulv, which getUlv returns.
		this.ulv = lv;
		this.location = location;
		this.themeid = themeid;
		this.themetitle = themetitle;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public ArrayList<String> getThumb() {
		return thumb;
	}

	public String getDateline() {
		return dateline;
	}

	public String getComments() {
		return comments;
	}

	/**
	 * This setter and the other three change fields that equals and hashCode read, so an item held
	 * as a HashSet entry or HashMap key must not be changed while it is there.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public ArrayList<HashMap<String, String>> getNewLike() {
		return newLike;
	}

	public ArrayList<HashMap<String, String>> getNewComment() {
		return newComment;
	}

	public String getContent() {
		return content;
	}

	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

	public ArrayList<String> getDoyen() {
		return doyen;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getDistance() {
		return distance;
	}

	public String getUlv() {
		return ulv;
	}

	public String getLocation() {
		return location;
	}

	public String getThemeid() {
		return themeid;
	}

	public String getThemetitle() {
		return themetitle;
	}

	/**
	 * Equality that allows null: two nulls match, null against a value does not, and otherwise the
	 * left value's equals decides.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * null hashes to 0, matching same, which treats two nulls as equal.
	 */
	private static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	@Override
	public int hashCode() {
		// Each step computes result = 31 * result + hash(field), starting from 1: with id hashing
		// to 5 and uid null, result goes 1, 36, 1116. int overflow wraps silently, which hash
		// codes allow.
		final int prime = 31;
		int result = 1;
		result = prime * result + hash(id);
		result = prime * result + hash(uid);
		result = prime * result + hash(thumb);
		result = prime * result + hash(dateline);
		result = prime * result + hash(comments);
		result = prime * result + hash(likes);
		result = prime * result + hash(newLike);
		result = prime * result + hash(newComment);
		result = prime * result + hash(content);
		result = prime * result + hash(islike);
		result = prime * result + hash(isfollow);
		result = prime * result + hash(tags);
		result = prime * result + hash(doyen);
		result = prime * result + hash(nickname);
		result = prime * result + hash(face);
		result = prime * result + hash(typeid);
		result = prime * result + hash(distance);
		result = prime * result + hash(reserve1);
		result = prime * result + hash(reserve2);
		result = prime * result + hash(ulv);
		result = prime * result + hash(location);
		result = prime * result + hash(themeid);
		result = prime * result + hash(themetitle);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is equal without comparing any fields.
		if (this == obj)
			return true;
		// getClass is used rather than instanceof, so no subclass instance ever equals a
		// SquareItem, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		SquareItem other = (SquareItem) obj;
		// && stops at the first differing field; thumb, tags and doyen must match in order, not
		// just as sets.
		return same(id, other.id) && same(uid, other.uid)
				&& same(thumb, other.thumb) && same(dateline, other.dateline)
				&& same(comments, other.comments) && same(likes, other.likes)
				&& same(newLike, other.newLike)
				&& same(newComment, other.newComment)
				&& same(content, other.content) && same(islike, other.islike)
				&& same(isfollow, other.isfollow) && same(tags, other.tags)
				&& same(doyen, other.doyen) && same(nickname, other.nickname)
				&& same(face, other.face) && same(typeid, other.typeid)
				&& same(distance, other.distance)
				&& same(reserve1, other.reserve1)
				&& same(reserve2, other.reserve2) && same(ulv, other.ulv)
				&& same(location, other.location)
				&& same(themeid, other.themeid)
				&& same(themetitle, other.themetitle);
	}
}
