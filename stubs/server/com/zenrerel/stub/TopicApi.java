package com.zenrerel.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * Backend stand-in, topics: post (text, pictures or a video, into a theme or not), the feed,
 * detail, likes, comments, favorites, reports, share and delete; a member's topics (list and
 * grid) and favorites on the profile, and the likes others gave a member's topics (the News
 * tab). Other areas read the records through the public static accessors (a member's topics,
 * the likes a member received, a member's favorites); ThemeApi lists the topics of a theme with
 * listJson/picJson. Whether the viewer follows an author comes from the follows area (follows).
 */
public class TopicApi {

	/** one picture of a topic or comment (the upload host's url and the size the app measured) */
	public static class Picture {
		public String url = "";
		public String width = "";
		public String height = "";
	}

	/** the video of a topic or comment; times in milliseconds */
	public static class Video {
		public String thumb = "";
		public String fileurl = "";
		public String times = "0";
	}

	public static class Like {
		public String tid;
		public String uid;
		/** unix seconds */
		public long dateline;
	}

	public static class Topic {
		public String id;
		public String uid;
		/** the theme (circle or activity) it was posted into, "" for none */
		public String themeid = "";
		public String content = "";
		/** "1" text or pictures, "2" video */
		public String typeid = "1";
		public final List<Picture> pictures = new ArrayList<Picture>();
		public Video video;
		public String location = "";
		public double lon;
		public double lat;
		/** "1": only the author sees it */
		public String isself = "0";
		/** unix seconds */
		public long dateline;
		/** oldest first */
		public final List<Like> likes = new ArrayList<Like>();

		/** the first picture, or the video's thumbnail, or "" */
		public String thumb() {
			if (video != null) {
				return video.thumb;
			}
			return pictures.isEmpty() ? "" : pictures.get(0).url;
		}

		public boolean likedBy(String uid) {
			for (Like l : likes) {
				if (l.uid.equals(uid)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class Comment {
		public String id;
		public String tid;
		public String uid;
		/** the member replied to, "" for a comment on the topic */
		public String cuid = "";
		public String content = "";
		/** "1" text, "2" pictures, "3" video */
		public String typeid = "1";
		public final List<Picture> pictures = new ArrayList<Picture>();
		public Video video;
		public String location = "";
		/** unix seconds */
		public long dateline;
	}

	/** Whether a member follows another; the follows area sets it (until then nobody follows anybody). */
	public interface Follows {
		boolean follows(String uid, String fuid);
	}

	public static Follows follows;

	/** "1" when the viewer follows the member */
	static String isfollow(State.Member viewer, String uid) {
		return viewer != null && follows != null && follows.follows(viewer.uid, uid) ? "1" : "0";
	}

	/** tid → topic, in posting order */
	private static final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	/** in posting order */
	private static final List<Comment> comments = new ArrayList<Comment>();
	/** uid → favorite tids, oldest first */
	private static final Map<String, List<String>> favorites = new LinkedHashMap<String, List<String>>();
	/** uid → reported tids */
	private static final Map<String, List<String>> reports = new LinkedHashMap<String, List<String>>();
	private static int lastTid = 1000;
	private static int lastCid = 5000;

	public static void register(Router r) {
		r.path("api_topic_main/add", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return add(c);
			}
		});
		r.path("api_topic_main/all", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return all(c);
			}
		});
		r.path("api_topic_main/detail", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return detail(c);
			}
		});
		r.path("api_topic_main/play", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return play(c);
			}
		});
		r.path("api_topic_main/like", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return like(c, true);
			}
		});
		r.path("api_topic_main/unlike", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return like(c, false);
			}
		});
		r.path("api_topic_main/getlike", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getlike(c);
			}
		});
		r.path("api_topic_main/share", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return share(c);
			}
		});
		r.path("api_topic_main/delete", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return delete(c);
			}
		});
		r.path("api_topic_main/report", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return mark(c, reports, "你已经举报过这个话题了");
			}
		});
		r.path("api_topic_favorite/add", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return mark(c, favorites, "你已经收藏过这个话题了");
			}
		});
		r.path("api_topic_comment/add", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return addComment(c);
			}
		});
		r.path("api_topic_comment/list", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return commentList(c);
			}
		});
		r.path("api_topic_comment/delete", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return deleteComment(c);
			}
		});
		r.path("api_topic_favorite/user", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return favoriteList(c);
			}
		});
		r.path("api_user_main/topic/type-list", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return userTopics(c, false);
			}
		});
		r.path("api_user_main/topic/type-pic", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return userTopics(c, true);
			}
		});
		r.path("api_msg_main/like", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return likeMessages(c);
			}
		});
		// the counts on a member's profile
		MemberApi.addUserExtra(new MemberApi.UserExtra() {
			@Override
			public void fill(JsonObject user, State.Member member, State.Member viewer) {
				user.addProperty("topics", String.valueOf(topicsBy(member.uid).size()));
				user.addProperty("likes", String.valueOf(likesReceivedBy(member.uid).size()));
			}
		});
	}

	// ---------------------------------------------------------------- accessors for other areas

	public static Topic topic(String tid) {
		return tid == null ? null : topics.get(tid);
	}

	/** all topics, newest first */
	public static List<Topic> allTopics() {
		synchronized (State.get()) {
			List<Topic> out = new ArrayList<Topic>(topics.values());
			Collections.reverse(out);
			return out;
		}
	}

	/** the member's topics, newest first */
	public static List<Topic> topicsBy(String uid) {
		List<Topic> out = new ArrayList<Topic>();
		for (Topic t : allTopics()) {
			if (t.uid.equals(uid)) {
				out.add(t);
			}
		}
		return out;
	}

	/** the topics posted into a theme, newest first */
	public static List<Topic> topicsIn(String themeid) {
		List<Topic> out = new ArrayList<Topic>();
		for (Topic t : allTopics()) {
			if (t.themeid.equals(themeid)) {
				out.add(t);
			}
		}
		return out;
	}

	/** the likes on the member's topics, newest first */
	public static List<Like> likesReceivedBy(String uid) {
		synchronized (State.get()) {
			List<Like> out = new ArrayList<Like>();
			for (Topic t : topics.values()) {
				if (t.uid.equals(uid)) {
					out.addAll(t.likes);
				}
			}
			Collections.sort(out, new Comparator<Like>() {
				@Override
				public int compare(Like a, Like b) {
					return a.dateline == b.dateline ? 0 : a.dateline > b.dateline ? -1 : 1;
				}
			});
			return out;
		}
	}

	/** the topics the member added to favorites, newest favorite first */
	public static List<Topic> favoritesOf(String uid) {
		synchronized (State.get()) {
			List<Topic> out = new ArrayList<Topic>();
			List<String> tids = favorites.get(uid);
			if (tids != null) {
				for (int i = tids.size() - 1; i >= 0; i--) {
					Topic t = topics.get(tids.get(i));
					if (t != null) {
						out.add(t);
					}
				}
			}
			return out;
		}
	}

	/** the comments on a topic, newest first */
	public static List<Comment> commentsOn(String tid) {
		synchronized (State.get()) {
			List<Comment> out = new ArrayList<Comment>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).tid.equals(tid)) {
					out.add(comments.get(i));
				}
			}
			return out;
		}
	}

	/** whether the viewer may see the topic (topics marked isself are the author's own) */
	public static boolean visible(Topic t, State.Member viewer) {
		return !"1".equals(t.isself) || (viewer != null && viewer.uid.equals(t.uid));
	}

	/**
	 * A topic as the lists read it (feed, theme topics, a user's topics): id, uid, thumb[],
	 * dateline, comments, likes, new_like[], new_comment[], content, islike, isfollow, tags[],
	 * doyen[], nickname, face, distance, location, typeid, lv, themeid, theme_name. lat and lon
	 * are the viewer's position as the app sends it ("0.0" when unknown).
	 */
	public static JsonObject listJson(Topic t, State.Member viewer, String lat, String lon) {
		JsonObject o = new JsonObject();
		State.Member author = State.get().member(t.uid);
		o.addProperty("id", t.id);
		o.addProperty("uid", t.uid);
		JsonArray thumb = new JsonArray();
		if (t.video != null) {
			thumb.add(t.video.thumb);
		} else {
			for (Picture p : t.pictures) {
				thumb.add(p.url);
			}
		}
		o.add("thumb", thumb);
		o.addProperty("dateline", String.valueOf(t.dateline));
		o.addProperty("comments", String.valueOf(commentsOn(t.id).size()));
		o.addProperty("likes", String.valueOf(t.likes.size()));
		o.add("new_like", newLikes(t));
		JsonArray newComment = new JsonArray();
		List<Comment> list = commentsOn(t.id);
		for (int i = 0; i < list.size() && i < 2; i++) {
			Comment cm = list.get(i);
			State.Member m = State.get().member(cm.uid);
			JsonObject co = new JsonObject();
			co.addProperty("uid", cm.uid);
			co.addProperty("nickname", m == null ? "" : m.nickname);
			co.addProperty("face", m == null ? "" : m.face);
			co.addProperty("content", cm.content);
			newComment.add(co);
		}
		o.add("new_comment", newComment);
		o.addProperty("content", t.content);
		o.addProperty("islike", viewer != null && t.likedBy(viewer.uid) ? "1" : "0");
		o.addProperty("isfollow", isfollow(viewer, t.uid));
		o.add("tags", new JsonArray());
		o.add("doyen", new JsonArray());
		o.addProperty("nickname", author == null ? "" : author.nickname);
		o.addProperty("face", author == null ? "" : author.face);
		o.addProperty("distance", distance(t, lat, lon));
		o.addProperty("location", t.location);
		o.addProperty("typeid", t.typeid);
		o.addProperty("lv", author == null ? "1" : author.lv);
		o.addProperty("themeid", t.themeid);
		o.addProperty("theme_name", ThemeApi.themeTitle(t.themeid));
		return o;
	}

	/** A topic as the picture grids read it: id, uid, thumb, comments, likes, face, pics. */
	public static JsonObject picJson(Topic t) {
		JsonObject o = new JsonObject();
		State.Member author = State.get().member(t.uid);
		o.addProperty("id", t.id);
		o.addProperty("uid", t.uid);
		o.addProperty("thumb", t.thumb());
		o.addProperty("comments", String.valueOf(commentsOn(t.id).size()));
		o.addProperty("likes", String.valueOf(t.likes.size()));
		o.addProperty("face", author == null ? "" : author.face);
		o.addProperty("pics", String.valueOf(t.pictures.size()));
		return o;
	}

	// ---------------------------------------------------------------- topics

	/** POST content, themeid, long, lat, location, isself, picture (JSON list) or video (JSON) */
	static Reply add(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Topic t = new Topic();
		t.content = c.param("content");
		if (c.has("video")) {
			t.video = video(c.param("video"));
			if (t.video == null) {
				return Reply.fail("1002", "视频信息错误");
			}
			t.typeid = "2";
		} else if (c.has("picture")) {
			if (!pictures(c.param("picture"), t.pictures)) {
				return Reply.fail("1002", "图片信息错误");
			}
		}
		if (t.content.trim().length() == 0 && t.video == null && t.pictures.isEmpty()) {
			return Reply.fail("3001", "话题内容不能为空");
		}
		t.themeid = ThemeApi.theme(c.param("themeid")) != null ? c.param("themeid") : "";
		t.location = c.param("location");
		t.lon = number(c.param("long"));
		t.lat = number(c.param("lat"));
		t.isself = "1".equals(c.param("isself")) ? "1" : "0";
		store(t, m);
		JsonObject data = new JsonObject();
		data.addProperty("tid", t.id);
		return Reply.ok(data);
	}

	/** A topic by the member: gets its id and time and goes to the top of the lists. */
	public static Topic store(Topic t, State.Member m) {
		synchronized (State.get()) {
			lastTid++;
			t.id = String.valueOf(lastTid);
			t.uid = m.uid;
			t.dateline = State.now();
			topics.put(t.id, t);
			return t;
		}
	}

	/** A text topic by the member in the theme ("" for none). */
	public static Topic addTopic(State.Member m, String themeid, String content) {
		Topic t = new Topic();
		t.themeid = themeid;
		t.content = content;
		return store(t, m);
	}

	/** The member likes the topic (once). */
	public static void addLike(State.Member m, Topic t) {
		synchronized (State.get()) {
			if (!t.likedBy(m.uid)) {
				Like l = new Like();
				l.tid = t.id;
				l.uid = m.uid;
				l.dateline = State.now();
				t.likes.add(l);
			}
		}
	}

	/** The member adds the topic to their favorites (once). */
	public static void addFavorite(State.Member m, Topic t) {
		synchronized (State.get()) {
			List<String> tids = favorites.get(m.uid);
			if (tids == null) {
				tids = new ArrayList<String>();
				favorites.put(m.uid, tids);
			}
			if (!tids.contains(t.id)) {
				tids.add(t.id);
			}
		}
	}

	/** A text comment by the member on the topic; cuid is the member replied to, or "". */
	public static Comment addComment(State.Member m, Topic t, String cuid, String content) {
		Comment cm = new Comment();
		cm.content = content;
		return storeComment(cm, m, t, cuid);
	}

	private static Comment storeComment(Comment cm, State.Member m, Topic t, String cuid) {
		synchronized (State.get()) {
			lastCid++;
			cm.id = String.valueOf(lastCid);
			cm.tid = t.id;
			cm.uid = m.uid;
			cm.cuid = State.get().member(cuid) != null ? cuid : "";
			cm.dateline = State.now();
			comments.add(cm);
			return cm;
		}
	}

	/** p, ps, lat, long: the topics members posted, newest first */
	static Reply all(Call c) {
		State.Member viewer = c.member();
		List<Topic> visible = new ArrayList<Topic>();
		for (Topic t : allTopics()) {
			if (visible(t, viewer)) {
				visible.add(t);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", listPage(visible, c, viewer));
		return Reply.ok(data);
	}

	/** id, long, lat → data.topic */
	static Reply detail(Call c) {
		State.Member viewer = c.member();
		Topic t = topics.get(c.param("id"));
		if (t == null || !visible(t, viewer)) {
			return noSuchTopic();
		}
		JsonObject o = listJson(t, viewer, c.param("lat"), c.param("long"));
		o.remove("thumb");
		o.addProperty("thumb", t.thumb());
		JsonObject media = new JsonObject();
		if (t.video != null) {
			media.addProperty("fileurl", t.video.fileurl);
			media.addProperty("times", t.video.times);
		} else {
			JsonArray list = new JsonArray();
			for (Picture p : t.pictures) {
				JsonObject po = new JsonObject();
				po.addProperty("picture", p.url);
				po.addProperty("width", p.width);
				po.addProperty("height", p.height);
				list.add(po);
			}
			media.add("list", list);
		}
		o.add("data", media);
		JsonObject data = new JsonObject();
		data.add("topic", o);
		return Reply.ok(data);
	}

	/** id → data.video {fileurl, times} of a video topic */
	static Reply play(Call c) {
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		if (t.video == null) {
			return Reply.fail("3003", "该话题没有视频");
		}
		JsonObject v = new JsonObject();
		v.addProperty("fileurl", t.video.fileurl);
		v.addProperty("times", t.video.times);
		v.addProperty("thumb", t.video.thumb);
		JsonObject data = new JsonObject();
		data.add("video", v);
		return Reply.ok(data);
	}

	/** id → data.user {uid, face} of the member who liked or took back the like */
	static Reply like(Call c, boolean like) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		if (like) {
			if (t.likedBy(m.uid)) {
				return Reply.fail("3004", "你已经赞过了");
			}
			addLike(m, t);
		} else {
			boolean removed = false;
			for (int i = t.likes.size() - 1; i >= 0; i--) {
				if (t.likes.get(i).uid.equals(m.uid)) {
					t.likes.remove(i);
					removed = true;
				}
			}
			if (!removed) {
				return Reply.fail("3005", "你还没有赞过");
			}
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", m.uid);
		user.addProperty("face", m.face);
		JsonObject data = new JsonObject();
		data.add("user", user);
		return Reply.ok(data);
	}

	/** tid, p, ps, long, lat → data.list of the members who liked it, newest first */
	static Reply getlike(Call c) {
		Topic t = topics.get(c.param("tid"));
		if (t == null) {
			return noSuchTopic();
		}
		List<State.Member> likers = new ArrayList<State.Member>();
		for (int i = t.likes.size() - 1; i >= 0; i--) {
			State.Member m = State.get().member(t.likes.get(i).uid);
			if (m != null) {
				likers.add(m);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", ThemeApi.peoplePage(likers, c));
		return Reply.ok(data);
	}

	/** id → data.topic {id, theme_name, content, thumb, url} */
	static Reply share(Call c) {
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("theme_name", ThemeApi.themeTitle(t.themeid));
		o.addProperty("content", t.content);
		o.addProperty("thumb", t.thumb());
		o.addProperty("url", "http://link.example/topic?tid=" + t.id);
		JsonObject data = new JsonObject();
		data.add("topic", o);
		return Reply.ok(data);
	}

	/** id: the author deletes the topic and its comments */
	static Reply delete(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		if (!t.uid.equals(m.uid)) {
			return Reply.fail("3006", "只能删除自己的话题");
		}
		topics.remove(t.id);
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).tid.equals(t.id)) {
				comments.remove(i);
			}
		}
		return Reply.ok();
	}

	/** id: the member's favorite or report of a topic, once */
	static Reply mark(Call c, Map<String, List<String>> marks, String again) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		List<String> tids = marks.get(m.uid);
		if (tids == null) {
			tids = new ArrayList<String>();
			marks.put(m.uid, tids);
		}
		if (tids.contains(t.id)) {
			return Reply.fail("3007", again);
		}
		tids.add(t.id);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- a member's topics, favorites, likes received

	/** uid, p, ps, long, lat → data.list: the member's topics as list rows (type-list) or grid cells (type-pic), newest first */
	static Reply userTopics(Call c, boolean pictures) {
		State.Member viewer = c.member();
		State.Member m = uidOrMember(c);
		if (m == null) {
			return MemberApi.noSuchUser();
		}
		List<Topic> shown = new ArrayList<Topic>();
		for (Topic t : topicsBy(m.uid)) {
			if (visible(t, viewer)) {
				shown.add(t);
			}
		}
		JsonArray list;
		if (pictures) {
			list = new JsonArray();
			int[] range = page(c, shown.size());
			for (int i = range[0]; i < range[1]; i++) {
				// the grid groups its cells by the day of dateline
				JsonObject o = picJson(shown.get(i));
				o.addProperty("dateline", String.valueOf(shown.get(i).dateline));
				list.add(o);
			}
		} else {
			list = listPage(shown, c, viewer);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** uid, p, ps → data.list {id, thumb, likes, comments}: the member's favorites, newest favorite first */
	static Reply favoriteList(Call c) {
		State.Member viewer = c.member();
		State.Member m = uidOrMember(c);
		if (m == null) {
			return MemberApi.noSuchUser();
		}
		List<Topic> shown = new ArrayList<Topic>();
		for (Topic t : favoritesOf(m.uid)) {
			if (visible(t, viewer)) {
				shown.add(t);
			}
		}
		JsonArray list = new JsonArray();
		int[] range = page(c, shown.size());
		for (int i = range[0]; i < range[1]; i++) {
			list.add(picJson(shown.get(i)));
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/**
	 * uid (else the current member), p, ps → data.list: the member's topics that others liked, one
	 * row a topic, the topic with the newest like first: tid, picture (its thumbnail, "" for text),
	 * dateline (of the newest like), nums (how many liked it), content[] {uid, face} (the newest
	 * six likers). A member's likes of their own topics are no news to them and are left out.
	 */
	static Reply likeMessages(Call c) {
		State.Member m = uidOrMember(c);
		if (m == null) {
			return c.param("uid").length() > 0 ? MemberApi.noSuchUser() : MemberApi.notLoggedIn();
		}
		// the likes by others, newest first (within one second the later given first)
		List<Like> received = new ArrayList<Like>();
		for (Topic t : topicsBy(m.uid)) {
			for (int i = t.likes.size() - 1; i >= 0; i--) {
				if (!t.likes.get(i).uid.equals(m.uid)) {
					received.add(t.likes.get(i));
				}
			}
		}
		Collections.sort(received, new Comparator<Like>() {
			@Override
			public int compare(Like a, Like b) {
				return a.dateline == b.dateline ? 0 : a.dateline > b.dateline ? -1 : 1;
			}
		});
		// tid → its likes, the topic with the newest like first
		Map<String, List<Like>> byTopic = new LinkedHashMap<String, List<Like>>();
		for (Like l : received) {
			List<Like> likes = byTopic.get(l.tid);
			if (likes == null) {
				likes = new ArrayList<Like>();
				byTopic.put(l.tid, likes);
			}
			likes.add(l);
		}
		List<List<Like>> rows = new ArrayList<List<Like>>(byTopic.values());
		JsonArray list = new JsonArray();
		int[] range = page(c, rows.size());
		for (int i = range[0]; i < range[1]; i++) {
			List<Like> likes = rows.get(i);
			Topic t = topics.get(likes.get(0).tid);
			JsonObject o = new JsonObject();
			o.addProperty("tid", t.id);
			o.addProperty("picture", t.thumb());
			o.addProperty("dateline", String.valueOf(likes.get(0).dateline));
			o.addProperty("nums", String.valueOf(likes.size()));
			JsonArray content = new JsonArray();
			for (int j = 0; j < likes.size() && j < 6; j++) {
				State.Member liker = State.get().member(likes.get(j).uid);
				JsonObject u = new JsonObject();
				u.addProperty("uid", likes.get(j).uid);
				u.addProperty("face", liker == null ? "" : liker.face);
				content.add(u);
			}
			o.add("content", content);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** the member named by the uid param, else the current member */
	private static State.Member uidOrMember(Call c) {
		return c.param("uid").length() > 0 ? State.get().member(c.param("uid")) : c.member();
	}

	// ---------------------------------------------------------------- comments

	/** POST id, cuid (a reply), content, location, picture (JSON list) or video (JSON) → data: the comment */
	static Reply addComment(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		Comment cm = new Comment();
		cm.content = c.param("content");
		if (c.has("video") && c.param("video").length() > 0) {
			cm.video = video(c.param("video"));
			if (cm.video == null) {
				return Reply.fail("1002", "视频信息错误");
			}
			cm.typeid = "3";
		} else if (c.has("picture") && c.param("picture").length() > 0) {
			if (!pictures(c.param("picture"), cm.pictures)) {
				return Reply.fail("1002", "图片信息错误");
			}
			cm.typeid = cm.pictures.isEmpty() ? "1" : "2";
		}
		if (cm.content.trim().length() == 0 && cm.video == null && cm.pictures.isEmpty()) {
			return Reply.fail("3002", "评论内容不能为空");
		}
		cm.location = c.param("location");
		storeComment(cm, m, t, c.param("cuid"));
		return Reply.ok(commentJson(cm));
	}

	/** id, p, ps → data.list, newest first */
	static Reply commentList(Call c) {
		Topic t = topics.get(c.param("id"));
		if (t == null) {
			return noSuchTopic();
		}
		JsonArray list = new JsonArray();
		List<Comment> all = commentsOn(t.id);
		int[] range = page(c, all.size());
		for (int i = range[0]; i < range[1]; i++) {
			list.add(commentJson(all.get(i)));
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** tid, cid: the author deletes the comment */
	static Reply deleteComment(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		for (int i = 0; i < comments.size(); i++) {
			Comment cm = comments.get(i);
			if (cm.id.equals(c.param("cid")) && cm.tid.equals(c.param("tid"))) {
				if (!cm.uid.equals(m.uid)) {
					return Reply.fail("3008", "只能删除自己的评论");
				}
				comments.remove(i);
				return Reply.ok();
			}
		}
		return Reply.fail("3009", "该评论不存在");
	}

	/** id, typeid, content, nickname, uid, face, dateline, cnickname, cuid, lcid, typedata[], location */
	public static JsonObject commentJson(Comment cm) {
		State.Member m = State.get().member(cm.uid);
		State.Member to = State.get().member(cm.cuid);
		JsonObject o = new JsonObject();
		o.addProperty("id", cm.id);
		o.addProperty("typeid", cm.typeid);
		o.addProperty("content", cm.content);
		o.addProperty("nickname", m == null ? "" : m.nickname);
		o.addProperty("uid", cm.uid);
		o.addProperty("face", m == null ? "" : m.face);
		o.addProperty("dateline", String.valueOf(cm.dateline));
		o.addProperty("cnickname", to == null ? "" : to.nickname);
		o.addProperty("cuid", cm.cuid);
		o.addProperty("lcid", "0");
		JsonArray typedata = new JsonArray();
		if (cm.video != null) {
			JsonObject v = new JsonObject();
			v.addProperty("url", "");
			v.addProperty("width", "");
			v.addProperty("height", "");
			v.addProperty("thumb", cm.video.thumb);
			v.addProperty("fileurl", cm.video.fileurl);
			v.addProperty("times", cm.video.times);
			typedata.add(v);
		}
		for (Picture p : cm.pictures) {
			JsonObject po = new JsonObject();
			po.addProperty("url", p.url);
			po.addProperty("width", p.width);
			po.addProperty("height", p.height);
			po.addProperty("thumb", "");
			po.addProperty("fileurl", "");
			po.addProperty("times", "");
			typedata.add(po);
		}
		o.add("typedata", typedata);
		o.addProperty("location", cm.location);
		return o;
	}

	// ---------------------------------------------------------------- helpers

	static Reply noSuchTopic() {
		return Reply.fail("3000", "该话题不存在或已删除");
	}

	/** the newest 6 members who liked the topic: uid, face */
	private static JsonArray newLikes(Topic t) {
		JsonArray out = new JsonArray();
		for (int i = t.likes.size() - 1; i >= 0 && out.size() < 6; i--) {
			State.Member m = State.get().member(t.likes.get(i).uid);
			JsonObject o = new JsonObject();
			o.addProperty("uid", t.likes.get(i).uid);
			o.addProperty("face", m == null ? "" : m.face);
			out.add(o);
		}
		return out;
	}

	/** the page p (from 1) of ps rows, as list rows */
	static JsonArray listPage(List<Topic> all, Call c, State.Member viewer) {
		JsonArray list = new JsonArray();
		int[] range = page(c, all.size());
		for (int i = range[0]; i < range[1]; i++) {
			list.add(listJson(all.get(i), viewer, c.param("lat"), c.param("long")));
		}
		return list;
	}

	/** [from, to) of page p (from 1, default 1) with ps rows (default 25) in a list of size rows */
	static int[] page(Call c, int size) {
		int p = (int) Math.max(1, number(c.param("p")));
		int ps = (int) number(c.param("ps"));
		if (ps <= 0) {
			ps = 25;
		}
		int from = Math.min(size, (p - 1) * ps);
		int to = Math.min(size, from + ps);
		return new int[] { from, to };
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** meters between the viewer and where the topic was posted; "" when either is unknown */
	static String distance(Topic t, String lat, String lon) {
		double la = number(lat);
		double lo = number(lon);
		if ((la == 0 && lo == 0) || (t.lat == 0 && t.lon == 0)) {
			return "";
		}
		return String.valueOf(Math.round(meters(la, lo, t.lat, t.lon)));
	}

	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** a JSON list of {url, width, height}; false when it does not parse */
	private static boolean pictures(String json, List<Picture> out) {
		try {
			JsonElement e = JsonParser.parseString(json);
			if (!e.isJsonArray()) {
				return false;
			}
			for (JsonElement item : e.getAsJsonArray()) {
				JsonObject o = item.getAsJsonObject();
				Picture p = new Picture();
				p.url = string(o, "url");
				p.width = string(o, "width");
				p.height = string(o, "height");
				if (p.url.length() == 0) {
					return false;
				}
				out.add(p);
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** {thumb, fileurl, times}; null when it does not parse or has no file */
	private static Video video(String json) {
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			Video v = new Video();
			v.thumb = string(o, "thumb");
			v.fileurl = string(o, "fileurl");
			v.times = string(o, "times");
			return v.fileurl.length() == 0 ? null : v;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
