/*
 * Keeps published services in a static, insertion-ordered map keyed by ids drawn from static
 * counters, and register binds each endpoint path to a handler that reads the Call's params and
 * answers through Reply. The list and tag search both filter by visibility (a service marked
 * isself is shown only to its owner), reverse their matches so the newest come first, and cut one
 * page using the p and ps params. The add and edit handlers overwrite a service's fields from the
 * params through fill; add first checks the login, a non-blank title and the level-based publish
 * limit. The detail and edit-screen handlers build the same JSON, which includes like and order
 * counts. The publish and clear helpers lock the shared State, and clear empties the map but
 * leaves the id counters as they are.
 */
package com.zenrerel.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * Backend stand-in, the square's services ("infos"): publish and edit, the list with its filters,
 * detail, likes, share, report, tags and tag search, the publish limit, binding a phone for
 * publishing, and the reviews (comments) that orders leave on a service. Banners and tag groups come
 * from seed.json ("info_banners", "info_tag_groups"). Orders live in OrderApi.
 */
public class InfoApi {

	/** a published service */
	public static class Info {
		public String id;
		public String uid;
		public String title = "";
		public String content = "";
		public String location = "";
		public String area = "";
		public String adate = "";
		/** "##0.00", "0.00" is free */
		public String price = "0.00";
		public String unit = "";
		/** "1": only its owner sees it in lists */
		public String isself = "0";
		public String lng = "0.0";
		public String lat = "0.0";
		public final List<Picture> pictures = new ArrayList<Picture>();
		public final List<String> tags = new ArrayList<String>();
		/** unix seconds */
		public long dateline;
		/** uids, newest first */
		public final List<String> likers = new ArrayList<String>();
		/** reviews and replies, oldest first */
		public final List<Comment> comments = new ArrayList<Comment>();
		public final Set<String> reporters = new LinkedHashSet<String>();
	}

	public static class Picture {
		public String url;
		public String width;
		public String height;
	}

	/** a review of an order (or the seller's reply to it) shown under the service */
	public static class Comment {
		public String id;
		public String uid;
		public String content = "";
		/** 1 text, 2 pictures, 3 video */
		public String typeid = "1";
		/** the member replied to ("" for a review) */
		public String cuid = "";
		/** url/width/height for pictures, thumb/fileurl/times for a video */
		public JsonArray typedata = new JsonArray();
		public long dateline;
	}

	/** id → service, in publishing order */
	static final Map<String, Info> infos = new LinkedHashMap<String, Info>();
	private static int lastInfoId;
	private static int lastCommentId;

	public static void register(Router r) {
		r.path("api_info_main/list", new Router.Handler() {
			public Reply handle(Call c) {
				return list(c);
			}
		});
		r.path("api_info_main/banner", new Router.Handler() {
			public Reply handle(Call c) {
				return banner(c);
			}
		});
		r.path("api_info_main/checkadd", new Router.Handler() {
			public Reply handle(Call c) {
				return checkAdd(c);
			}
		});
		r.path("api_info_main/gettag", new Router.Handler() {
			public Reply handle(Call c) {
				return tagGroups(c);
			}
		});
		r.path("api_info_main/tag", new Router.Handler() {
			public Reply handle(Call c) {
				return hotTags(c);
			}
		});
		r.path("api_search/index/type-info", new Router.Handler() {
			public Reply handle(Call c) {
				return searchTags(c);
			}
		});
		r.path("api_info_main/add", new Router.Handler() {
			public Reply handle(Call c) {
				return add(c);
			}
		});
		r.path("api_info_main/edit", new Router.Handler() {
			public Reply handle(Call c) {
				return edit(c);
			}
		});
		r.path("api_info_main/getedit", new Router.Handler() {
			public Reply handle(Call c) {
				return getEdit(c);
			}
		});
		r.path("api_info_main/detail", new Router.Handler() {
			public Reply handle(Call c) {
				return detail(c);
			}
		});
		r.path("api_info_main/like", new Router.Handler() {
			public Reply handle(Call c) {
				return like(c);
			}
		});
		r.path("api_info_main/share", new Router.Handler() {
			public Reply handle(Call c) {
				return share(c);
			}
		});
		r.path("api_info_main/report", new Router.Handler() {
			public Reply handle(Call c) {
				return report(c);
			}
		});
		r.path("api_info_comment/list", new Router.Handler() {
			public Reply handle(Call c) {
				return comments(c);
			}
		});
		// the orders of services
		OrderApi.register(r);
	}

	// ---------------------------------------------------------------- for other areas and tests

	public static Info info(String id) {
		return id == null ? null : infos.get(id);
	}

	/** the member's services, in publishing order */
	public static List<Info> infosOf(String uid) {
		List<Info> out = new ArrayList<Info>();
		for (Info i : infos.values()) {
			if (i.uid.equals(uid)) {
				out.add(i);
			}
		}
		return out;
	}

	/**
	 * A service as the publish screen leaves it: one uploaded picture (stored on the file host),
	 * the tags given, price "##0.00". Returns its id.
	 */
	public static String publish(String uid, String title, String price, String unit, String... tags) {
		synchronized (State.get()) {
			Info i = newInfo(uid);
			i.title = title;
			i.content = title;
			i.adate = "周末";
			i.area = "市区";
			i.price = String.format(Locale.US, "%.2f", Double.parseDouble(price));
			i.unit = unit;
			Collections.addAll(i.tags, tags);
			String key = "info/" + i.id + ".png";
			State.StoredFile f = new State.StoredFile();
			f.key = key;
			f.hash = key;
			f.contentType = "image/png";
			f.bytes = Pictures.solid(64, 64, 0xFF88AACC);
			f.time = State.now();
			State.get().files.put(key, f);
			Picture p = new Picture();
			p.url = "http://file.app.example/" + key;
			p.width = "64";
			p.height = "64";
			i.pictures.add(p);
			return i.id;
		}
	}

	/** forgets every service (tests start from an empty square) */
	public static void clear() {
		synchronized (State.get()) {
			infos.clear();
		}
	}

	/** a review or reply under the service; the caller checks who may write it */
	static Comment addComment(Info info, State.Member author, String cuid, String content, String typeid, JsonArray typedata) {
		Comment cm = new Comment();
		lastCommentId++;
		cm.id = String.valueOf(lastCommentId);
		cm.uid = author.uid;
		cm.cuid = cuid;
		cm.content = content;
		cm.typeid = typeid;
		cm.typedata = typedata;
		cm.dateline = State.now();
		info.comments.add(cm);
		return cm;
	}

	static JsonObject userBrief(State.Member m) {
		JsonObject u = new JsonObject();
		u.addProperty("uid", m == null ? "" : m.uid);
		u.addProperty("face", m == null ? "" : m.face);
		u.addProperty("nickname", m == null ? "" : m.nickname);
		return u;
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
	}

	// ---------------------------------------------------------------- endpoints

	/** p, ps, tag, iscate, lat, long, sex, dis, uid, isfree → data.list */
	static Reply list(Call c) {
		State.Member viewer = c.member();
		String tag = c.param("tag");
		String sex = c.param("sex");
		String uid = c.param("uid");
		boolean free = "1".equals(c.param("isfree"));
		List<Info> found = new ArrayList<Info>();
		for (Info i : infos.values()) {
			State.Member owner = State.get().member(i.uid);
			if (!visibleTo(i, viewer)) {
				continue;
			}
			if (tag.length() > 0 && !i.tags.contains(tag)) {
				continue;
			}
			if (sex.length() > 0 && (owner == null || !sex.equals(owner.sex))) {
				continue;
			}
			if (uid.length() > 0 && !uid.equals(i.uid)) {
				continue;
			}
			if (free && Double.parseDouble(i.price) != 0) {
				continue;
			}
			found.add(i);
		}
		Collections.reverse(found);
		JsonArray list = new JsonArray();
		for (Info i : page(found, c)) {
			list.add(row(i, viewer, c.param("lat"), c.param("long")));
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	static boolean visibleTo(Info i, State.Member viewer) {
		return !"1".equals(i.isself) || (viewer != null && viewer.uid.equals(i.uid));
	}

	/** the rows of page p (from 1) of ps rows */
	static <T> List<T> page(List<T> all, Call c) {
		int p = parseInt(c.param("p"), 1);
		int ps = parseInt(c.param("ps"), 25);
		int from = Math.max(p - 1, 0) * ps;
		if (from >= all.size() || ps <= 0) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(from + ps, all.size()));
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** one row of the list (UserInfoBean.InfoList) */
	private static JsonObject row(Info i, State.Member viewer, String lat, String lng) {
		State.Member owner = State.get().member(i.uid);
		JsonObject o = new JsonObject();
		o.addProperty("id", i.id);
		o.addProperty("uid", i.uid);
		o.addProperty("title", i.title);
		o.addProperty("content", i.content);
		o.addProperty("dateline", time(i.dateline));
		o.addProperty("typeid", "1");
		ownerFields(o, owner, viewer);
		o.addProperty("location", i.location);
		o.addProperty("distance", distance(i, lat, lng));
		o.addProperty("adate", i.adate);
		o.addProperty("area", i.area);
		o.addProperty("price", i.price);
		o.addProperty("unit", i.unit);
		o.addProperty("likes", String.valueOf(i.likers.size()));
		o.addProperty("islike", viewer != null && i.likers.contains(viewer.uid) ? "1" : "0");
		o.addProperty("buys", String.valueOf(OrderApi.buysOf(i.id)));
		o.addProperty("comments", String.valueOf(i.comments.size()));
		o.addProperty("times", "0");
		JsonArray tags = new JsonArray();
		for (String t : i.tags) {
			tags.add(t);
		}
		o.add("tags", tags);
		JsonArray thumb = new JsonArray();
		for (Picture p : i.pictures) {
			thumb.add(p.url);
		}
		o.add("thumb", thumb);
		o.add("new_like", newLikes(i));
		JsonArray newComments = new JsonArray();
		for (int k = i.comments.size() - 1; k >= 0 && newComments.size() < 3; k--) {
			Comment cm = i.comments.get(k);
			State.Member author = State.get().member(cm.uid);
			JsonObject nc = new JsonObject();
			nc.addProperty("uid", cm.uid);
			nc.addProperty("face", author == null ? "" : author.face);
			nc.addProperty("typeid", cm.typeid);
			nc.add("typedata", cm.typedata.size() > 0 ? cm.typedata.get(0) : new JsonObject());
			nc.addProperty("content", cm.content);
			newComments.add(nc);
		}
		o.add("new_comment", newComments);
		return o;
	}

	private static void ownerFields(JsonObject o, State.Member owner, State.Member viewer) {
		o.addProperty("nickname", owner == null ? "" : owner.nickname);
		o.addProperty("face", owner == null ? "" : owner.face);
		o.addProperty("sex", owner == null ? "0" : owner.sex);
		o.addProperty("job", owner == null ? "" : owner.job);
		o.addProperty("birthday", owner == null ? "0" : owner.birthday);
		o.addProperty("lv", owner == null ? "1" : owner.lv);
		String follow = "0";
		if (owner != null) {
			JsonElement f = MemberApi.userJson(owner, viewer).get("isfollow");
			follow = f == null ? "0" : f.getAsString();
		}
		o.addProperty("isfollow", follow);
	}

	private static JsonArray newLikes(Info i) {
		JsonArray out = new JsonArray();
		for (String uid : i.likers) {
			State.Member m = State.get().member(uid);
			JsonObject l = new JsonObject();
			l.addProperty("uid", uid);
			l.addProperty("face", m == null ? "" : m.face);
			out.add(l);
		}
		return out;
	}

	/** metres between the viewer (lat/long params) and the service's place, "" when either is unknown */
	static String distance(Info i, String lat, String lng) {
		double lat1 = parseDouble(lat), lng1 = parseDouble(lng);
		double lat2 = parseDouble(i.lat), lng2 = parseDouble(i.lng);
		if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
			return "";
		}
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return String.valueOf(Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))));
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** data.banner: the seeded banners (their pictures, admin-side too, are put on the file host) */
	static Reply banner(Call c) {
		JsonObject data = new JsonObject();
		JsonElement seeded = State.get().seed("info_banners");
		JsonArray banners = seeded != null ? seeded.getAsJsonArray().deepCopy() : new JsonArray();
		data.add("banner", banners);
		return Reply.ok(data);
	}

	/** publishing allowed while the member has fewer services than the limit of the level (Lv<3: 1, else 5) */
	static int publishLimit(State.Member m) {
		return parseInt(m.lv, 1) < 3 ? 1 : 5;
	}

	/** data.isadd and what the publish screen still asks for: mobile, job, sex, birthday ("0" when missing) */
	static Reply checkAdd(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		JsonObject data = new JsonObject();
		data.addProperty("isadd", infosOf(m.uid).size() < publishLimit(m) ? "1" : "0");
		data.addProperty("mobile", m.mobile.length() > 0 ? m.mobile : "0");
		data.addProperty("job", m.job.length() > 0 ? m.job : "0");
		data.addProperty("sex", m.sex.length() > 0 ? m.sex : "0");
		data.addProperty("birthday", m.birthday.length() > 0 ? m.birthday : "0");
		return Reply.ok(data);
	}

	/** data.list: the seeded tag groups (hot, hobbies, skills) */
	static Reply tagGroups(Call c) {
		JsonObject data = new JsonObject();
		data.add("list", seededGroups());
		return Reply.ok(data);
	}

	/** data.tag: the hot tags offered when publishing (the first seeded group) */
	static Reply hotTags(Call c) {
		JsonArray groups = seededGroups();
		JsonObject data = new JsonObject();
		data.add("tag", groups.size() > 0 ? groups.get(0).getAsJsonObject().get("tag").deepCopy() : new JsonArray());
		return Reply.ok(data);
	}

	private static JsonArray seededGroups() {
		JsonElement seeded = State.get().seed("info_tag_groups");
		return seeded != null && seeded.isJsonArray() ? seeded.getAsJsonArray().deepCopy() : new JsonArray();
	}

	/** keyword, p, ps → data.list of the services' tags containing the keyword, with how many services carry each */
	static Reply searchTags(Call c) {
		State.Member viewer = c.member();
		String keyword = c.param("keyword").trim().toLowerCase(Locale.ROOT);
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		if (keyword.length() > 0) {
			for (Info i : infos.values()) {
				if (!visibleTo(i, viewer)) {
					continue;
				}
				for (String t : i.tags) {
					if (t.toLowerCase(Locale.ROOT).contains(keyword)) {
						Integer n = counts.get(t);
						counts.put(t, n == null ? 1 : n + 1);
					}
				}
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		JsonArray list = new JsonArray();
		for (String t : page(names, c)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(names.indexOf(t) + 1));
			o.addProperty("typeid", "1");
			o.addProperty("infos", String.valueOf(counts.get(t)));
			o.addProperty("tagname", t);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", String.valueOf(names.size()));
		data.add("list", list);
		return Reply.ok(data);
	}

	private static Info newInfo(String uid) {
		Info i = new Info();
		lastInfoId++;
		i.id = String.valueOf(lastInfoId);
		i.uid = uid;
		i.dateline = State.now();
		infos.put(i.id, i);
		return i;
	}

	/** title, content, picture (JSON list of url/width/height), tag ("a,b"), long, lat, isself, location, area, adate, price, unit */
	static Reply add(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		if (c.param("title").trim().length() == 0) {
			return Reply.fail("6001", "请填写标题");
		}
		if (infosOf(m.uid).size() >= publishLimit(m)) {
			return Reply.fail("6002", "发布数量已达上限");
		}
		fill(newInfo(m.uid), c);
		return Reply.ok();
	}

	/** id plus the fields of add, for the owner */
	static Reply edit(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		if (!i.uid.equals(m.uid)) {
			return Reply.fail("6022", "只能编辑自己发布的服务");
		}
		if (c.param("title").trim().length() == 0) {
			return Reply.fail("6001", "请填写标题");
		}
		fill(i, c);
		return Reply.ok();
	}

	private static void fill(Info i, Call c) {
		i.title = c.param("title").trim();
		i.content = c.param("content").trim();
		i.location = c.param("location");
		i.area = c.param("area");
		i.adate = c.param("adate");
		i.price = c.param("price").length() > 0 ? c.param("price") : "0.00";
		i.unit = c.param("unit");
		i.isself = "1".equals(c.param("isself")) ? "1" : "0";
		i.lng = c.param("long");
		i.lat = c.param("lat");
		i.tags.clear();
		for (String t : c.param("tag").split(",")) {
			if (t.trim().length() > 0 && !i.tags.contains(t.trim())) {
				i.tags.add(t.trim());
			}
		}
		i.pictures.clear();
		if (c.param("picture").trim().length() > 0) {
			for (JsonElement e : JsonParser.parseString(c.param("picture")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				Picture p = new Picture();
				p.url = o.get("url").getAsString();
				p.width = o.has("width") ? o.get("width").getAsString() : "0";
				p.height = o.has("height") ? o.get("height").getAsString() : "0";
				i.pictures.add(p);
			}
		}
	}

	static Reply noSuchInfo() {
		return Reply.fail("6021", "该服务不存在");
	}

	/** id → data.info for the edit screen (ret 6021 when there is no such service) */
	static Reply getEdit(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		if (!i.uid.equals(m.uid)) {
			return Reply.fail("6022", "只能编辑自己发布的服务");
		}
		JsonObject data = new JsonObject();
		data.add("info", detailJson(i, m, "", ""));
		return Reply.ok(data);
	}

	/** id, long, lat → data.info (UserInfoEdit.Info) */
	static Reply detail(Call c) {
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		JsonObject data = new JsonObject();
		data.add("info", detailJson(i, c.member(), c.param("lat"), c.param("long")));
		return Reply.ok(data);
	}

	private static JsonObject detailJson(Info i, State.Member viewer, String lat, String lng) {
		State.Member owner = State.get().member(i.uid);
		JsonObject o = new JsonObject();
		o.addProperty("id", i.id);
		o.addProperty("uid", i.uid);
		o.addProperty("title", i.title);
		o.addProperty("content", i.content);
		JsonArray pics = new JsonArray();
		for (Picture p : i.pictures) {
			JsonObject po = new JsonObject();
			po.addProperty("picture", p.url);
			po.addProperty("width", p.width);
			po.addProperty("height", p.height);
			pics.add(po);
		}
		JsonObject picData = new JsonObject();
		picData.add("list", pics);
		o.add("data", picData);
		o.addProperty("dateline", time(i.dateline));
		ownerFields(o, owner, viewer);
		o.addProperty("islike", viewer != null && i.likers.contains(viewer.uid) ? "1" : "0");
		o.addProperty("isbuy", viewer != null && OrderApi.hasBought(viewer.uid, i.id) ? "1" : "0");
		o.addProperty("isself", i.isself);
		o.addProperty("isfree", Double.parseDouble(i.price) == 0 ? "1" : "0");
		o.addProperty("location", i.location);
		o.addProperty("distance", distance(i, lat, lng));
		o.addProperty("area", i.area);
		o.addProperty("adate", i.adate);
		o.addProperty("likes", String.valueOf(i.likers.size()));
		o.addProperty("comments", String.valueOf(i.comments.size()));
		o.addProperty("buys", String.valueOf(OrderApi.buysOf(i.id)));
		o.addProperty("price", i.price);
		o.addProperty("unit", i.unit);
		o.addProperty("cost", i.price);
		o.addProperty("typeid", "1");
		o.add("new_like", newLikes(i));
		JsonArray tags = new JsonArray();
		for (String t : i.tags) {
			tags.add(t);
		}
		o.add("tags", tags);
		return o;
	}

	/** id: like, or take the like back when the member already likes it → data.likes, data.user */
	static Reply like(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		if (!i.likers.remove(m.uid)) {
			i.likers.add(0, m.uid);
		}
		JsonObject data = new JsonObject();
		data.addProperty("likes", String.valueOf(i.likers.size()));
		JsonObject user = new JsonObject();
		user.addProperty("uid", m.uid);
		user.addProperty("face", m.face);
		data.add("user", user);
		return Reply.ok(data);
	}

	/** id → data.info: title, content, url, thumb */
	static Reply share(Call c) {
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		JsonObject info = new JsonObject();
		info.addProperty("id", i.id);
		info.addProperty("title", i.title);
		info.addProperty("content", i.content);
		info.addProperty("url", "http://link.example/info/" + i.id);
		info.addProperty("thumb", i.pictures.isEmpty() ? "" : i.pictures.get(0).url);
		JsonObject data = new JsonObject();
		data.add("info", info);
		return Reply.ok(data);
	}

	/** id: the member reports the service */
	static Reply report(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		i.reporters.add(m.uid);
		return Reply.ok();
	}

	/** id, p, ps → data.list of the reviews and replies under the service, newest first */
	static Reply comments(Call c) {
		Info i = info(c.param("id"));
		if (i == null) {
			return noSuchInfo();
		}
		List<Comment> all = new ArrayList<Comment>(i.comments);
		Collections.reverse(all);
		JsonArray list = new JsonArray();
		for (Comment cm : page(all, c)) {
			State.Member author = State.get().member(cm.uid);
			State.Member replied = State.get().member(cm.cuid);
			JsonObject o = new JsonObject();
			o.addProperty("id", cm.id);
			o.addProperty("typeid", cm.typeid);
			o.addProperty("content", cm.content);
			o.addProperty("uid", cm.uid);
			o.addProperty("nickname", author == null ? "" : author.nickname);
			o.addProperty("face", author == null ? "" : author.face);
			o.addProperty("dateline", time(cm.dateline));
			o.addProperty("cuid", cm.cuid);
			o.addProperty("cnickname", replied == null ? "" : replied.nickname);
			o.addProperty("lcid", "0");
			o.addProperty("location", "");
			o.add("typedata", cm.typedata.deepCopy());
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}
}
