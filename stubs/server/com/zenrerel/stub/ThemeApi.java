package com.zenrerel.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Backend stand-in, the Found tab: themes, that is circles (typeid "1", created by members through
 * api_find_theme/apply) and activities (typeid "2", from the seed), plus the plain theme that feed
 * posts go to (typeid "0"); circle categories ("quans") and banners come from the seed
 * ("found"). Members join and quit themes; the topics posted into a theme come from TopicApi.
 */
public class ThemeApi {

	public static final String CIRCLE = "1";
	public static final String ACTIVITY = "2";

	public static class Theme {
		public String id;
		/** "1" circle, "2" activity, "0" the plain theme */
		public String typeid = CIRCLE;
		/** the category a circle belongs to */
		public String quanid = "0";
		public String title = "";
		public String tdesc = "";
		public String picture = "";
		/** who created it ("" for seeded themes) */
		public String uid = "";
		/** unix seconds */
		public long created;
		/** views of the theme's page */
		public int hits;
		/** uids in joining order */
		public final List<String> members = new ArrayList<String>();
	}

	/** id → theme, seeded first, then in creation order */
	private static final Map<String, Theme> themes = new LinkedHashMap<String, Theme>();
	/** the categories, as the seed gives them */
	private static final List<JsonObject> quans = new ArrayList<JsonObject>();
	/** quan id → uids of the members who joined that category */
	private static final Map<String, List<String>> quanMembers = new LinkedHashMap<String, List<String>>();
	private static final Random random = new Random();
	private static int lastId;

	/** also registers TopicApi (the topics posted into themes) */
	public static void register(Router r) {
		loadSeed();
		TopicApi.register(r);
		r.path("api_find_main", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return ads(seedArray("main_ads"));
			}
		});
		r.path("api_find_quan/all", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return quanAll(c);
			}
		});
		r.path("api_find_quan/ad", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				// the banners of one category
				JsonElement found = State.get().seed("found");
				JsonElement byQuan = found == null ? null : found.getAsJsonObject().get("quan_ads");
				JsonElement ads = byQuan == null ? null : byQuan.getAsJsonObject().get(c.param("id"));
				return ads(ads == null ? new JsonArray() : ads.getAsJsonArray());
			}
		});
		r.path("api_find_love/join", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return joinQuan(c, true);
			}
		});
		r.path("api_find_love/quit", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return joinQuan(c, false);
			}
		});
		r.path("api_find_theme/list", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return list(c);
			}
		});
		r.path("api_find_theme/rand", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return rand(c);
			}
		});
		r.path("api_find_theme/rec", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return rec(c);
			}
		});
		r.path("api_find_theme/my", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return my(c);
			}
		});
		r.path("api_find_theme/user", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return users(c);
			}
		});
		r.path("api_find_theme/checkadd", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return checkadd(c);
			}
		});
		r.path("api_find_theme/apply", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return apply(c);
			}
		});
		r.path("api_find_theme/detail", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return detail(c);
			}
		});
		r.path("api_find_theme/join", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return join(c, true);
			}
		});
		r.path("api_find_theme/quit", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return join(c, false);
			}
		});
		r.path("api_find_theme/topic/type-list", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return topics(c, false);
			}
		});
		r.path("api_find_theme/topic/type-pic", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return topics(c, true);
			}
		});
		r.path("api_find_theme/usertopic/type-list", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return userTopics(c);
			}
		});
		r.path("api_find_theme/search", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return search(c);
			}
		});
		// the count of circles on a member's profile
		MemberApi.addUserExtra(new MemberApi.UserExtra() {
			@Override
			public void fill(JsonObject user, State.Member member, State.Member viewer) {
				user.addProperty("themes", String.valueOf(themesJoinedBy(member.uid).size()));
			}
		});
	}

	private static void loadSeed() {
		if (!themes.isEmpty()) {
			return;
		}
		for (JsonElement e : seedArray("themes")) {
			JsonObject o = e.getAsJsonObject();
			Theme t = new Theme();
			t.id = string(o, "id");
			t.typeid = string(o, "typeid");
			t.quanid = string(o, "quanid");
			t.title = string(o, "title");
			t.tdesc = string(o, "tdesc");
			t.picture = string(o, "picture");
			t.created = State.now();
			themes.put(t.id, t);
			lastId = Math.max(lastId, (int) TopicApi.number(t.id));
		}
		for (JsonElement e : seedArray("quans")) {
			quans.add(e.getAsJsonObject());
		}
	}

	private static JsonArray seedArray(String name) {
		JsonElement found = State.get().seed("found");
		JsonElement e = found == null ? null : found.getAsJsonObject().get(name);
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	// ---------------------------------------------------------------- accessors

	public static Theme theme(String id) {
		return id == null ? null : themes.get(id);
	}

	/** the theme's title, "" for none */
	public static String themeTitle(String id) {
		Theme t = theme(id);
		return t == null ? "" : t.title;
	}

	/** the themes (circles and activities) the member joined, last joined first */
	public static List<Theme> themesJoinedBy(String uid) {
		List<Theme> out = new ArrayList<Theme>();
		for (Theme t : themes.values()) {
			if (t.members.contains(uid)) {
				out.add(t);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/** A new circle in the category quanid; its creator is its first member. */
	public static Theme addCircle(State.Member creator, String title, String desc, String picture, String quanid) {
		synchronized (State.get()) {
			return newCircle(creator, title, desc, picture, quanid);
		}
	}

	private static Theme newCircle(State.Member creator, String title, String desc, String picture, String quanid) {
		Theme t = new Theme();
		lastId++;
		t.id = String.valueOf(lastId);
		t.typeid = CIRCLE;
		t.quanid = quanid;
		t.title = title;
		t.tdesc = desc;
		t.picture = picture;
		t.uid = creator.uid;
		t.created = State.now();
		t.members.add(creator.uid);
		themes.put(t.id, t);
		return t;
	}

	/** The member joins the theme (once). */
	public static void addMember(Theme t, State.Member m) {
		synchronized (State.get()) {
			if (!t.members.contains(m.uid)) {
				t.members.add(m.uid);
			}
		}
	}

	// ---------------------------------------------------------------- categories and banners

	/** data.ad: the banners as the seed gives them */
	static Reply ads(JsonArray ads) {
		JsonObject data = new JsonObject();
		data.add("ad", ads);
		return Reply.ok(data);
	}

	/** data.list: the categories, with isjoin for the viewer */
	static Reply quanAll(Call c) {
		State.Member viewer = c.member();
		JsonArray list = new JsonArray();
		for (JsonObject q : quans) {
			JsonObject o = q.deepCopy();
			List<String> members = quanMembers.get(string(q, "id"));
			o.addProperty("isjoin", viewer != null && members != null && members.contains(viewer.uid) ? "1" : "0");
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** id: the member joins or leaves a category */
	static Reply joinQuan(Call c, boolean join) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		String id = c.param("id");
		boolean known = false;
		for (JsonObject q : quans) {
			known |= id.equals(string(q, "id"));
		}
		if (!known) {
			return Reply.fail("4000", "该圈子不存在");
		}
		List<String> members = quanMembers.get(id);
		if (members == null) {
			members = new ArrayList<String>();
			quanMembers.put(id, members);
		}
		members.remove(m.uid);
		if (join) {
			members.add(m.uid);
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- theme lists

	/** id (category), p, ps → data.list: its circles, last active first */
	static Reply list(Call c) {
		List<Theme> circles = new ArrayList<Theme>();
		for (Theme t : themes.values()) {
			if (CIRCLE.equals(t.typeid) && t.quanid.equals(c.param("id"))) {
				circles.add(t);
			}
		}
		Collections.sort(circles, new Comparator<Theme>() {
			@Override
			public int compare(Theme a, Theme b) {
				long la = lasttime(a);
				long lb = lasttime(b);
				return la == lb ? 0 : la > lb ? -1 : 1;
			}
		});
		JsonObject data = new JsonObject();
		data.addProperty("themes", String.valueOf(circles.size()));
		data.add("list", themePage(circles, c));
		return Reply.ok(data);
	}

	/** data.theme: up to 10 circles in random order */
	static Reply rand(Call c) {
		List<Theme> circles = new ArrayList<Theme>();
		for (Theme t : themes.values()) {
			if (CIRCLE.equals(t.typeid)) {
				circles.add(t);
			}
		}
		Collections.shuffle(circles, random);
		JsonArray list = new JsonArray();
		for (int i = 0; i < circles.size() && i < 10; i++) {
			list.add(themeJson(circles.get(i)));
		}
		JsonObject data = new JsonObject();
		data.add("theme", list);
		return Reply.ok(data);
	}

	/**
	 * typeid 1: the circles with the most members (then topics); typeid 2: the activities, the
	 * newest (the running one) first. p, ps → data.list {themeid, title, picture, hits, topics,
	 * joins, content}.
	 */
	static Reply rec(Call c) {
		String typeid = ACTIVITY.equals(c.param("typeid")) ? ACTIVITY : CIRCLE;
		List<Theme> list = new ArrayList<Theme>();
		for (Theme t : themes.values()) {
			if (typeid.equals(t.typeid)) {
				list.add(t);
			}
		}
		if (ACTIVITY.equals(typeid)) {
			Collections.reverse(list);
		} else {
			Collections.sort(list, new Comparator<Theme>() {
				@Override
				public int compare(Theme a, Theme b) {
					int d = b.members.size() - a.members.size();
					return d != 0 ? d : TopicApi.topicsIn(b.id).size() - TopicApi.topicsIn(a.id).size();
				}
			});
		}
		JsonArray out = new JsonArray();
		int[] range = TopicApi.page(c, list.size());
		for (int i = range[0]; i < range[1]; i++) {
			Theme t = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("themeid", t.id);
			o.addProperty("title", t.title);
			o.addProperty("picture", t.picture);
			o.addProperty("hits", String.valueOf(t.hits));
			o.addProperty("topics", String.valueOf(TopicApi.topicsIn(t.id).size()));
			o.addProperty("joins", String.valueOf(t.members.size()));
			o.addProperty("content", t.tdesc);
			out.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", out);
		return Reply.ok(data);
	}

	/** uid (else the viewer), p, ps → data.list: the themes the member joined */
	static Reply my(Call c) {
		State.Member m = c.param("uid").length() > 0 ? State.get().member(c.param("uid")) : c.member();
		if (m == null) {
			return MemberApi.noSuchUser();
		}
		List<Theme> joined = themesJoinedBy(m.uid);
		JsonObject data = new JsonObject();
		data.addProperty("themes", String.valueOf(joined.size()));
		data.add("list", themePage(joined, c));
		return Reply.ok(data);
	}

	/** id, p, ps, long, lat → data.list: the theme's members, last joined first */
	static Reply users(Call c) {
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		List<State.Member> people = new ArrayList<State.Member>();
		for (int i = t.members.size() - 1; i >= 0; i--) {
			State.Member m = State.get().member(t.members.get(i));
			if (m != null) {
				people.add(m);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", peoplePage(people, c));
		return Reply.ok(data);
	}

	/**
	 * A page of member rows as the people lists read them: uid, nickname, face, province, city,
	 * sex, isfollow, lv, distance, logintime, signature.
	 */
	public static JsonArray peoplePage(List<State.Member> people, Call c) {
		State.Member viewer = c.member();
		JsonArray list = new JsonArray();
		int[] range = TopicApi.page(c, people.size());
		for (int i = range[0]; i < range[1]; i++) {
			State.Member m = people.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", m.uid);
			o.addProperty("uid", m.uid);
			o.addProperty("nickname", m.nickname);
			o.addProperty("face", m.face);
			o.addProperty("province", m.province);
			o.addProperty("city", m.city);
			o.addProperty("sex", m.sex);
			o.addProperty("isfollow", TopicApi.isfollow(viewer, m.uid));
			o.addProperty("lv", m.lv);
			o.addProperty("distance", "");
			o.addProperty("logintime", String.valueOf(m.created));
			o.addProperty("signature", m.signature);
			list.add(o);
		}
		return list;
	}

	// ---------------------------------------------------------------- creating a circle

	/** data.list: the three conditions for creating a circle, each {state "0"/"1", msg} */
	static Reply checkadd(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		JsonArray list = new JsonArray();
		list.add(condition(m.nickname.length() > 0, "已设置昵称", "请先设置昵称"));
		list.add(condition(m.mobile.length() > 0, "已绑定手机号", "需要绑定手机号"));
		list.add(condition(circlesCreatedBy(m.uid) < 3, "创建的圈子不超过3个", "最多只能创建3个圈子"));
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	private static JsonObject condition(boolean met, String metMsg, String unmetMsg) {
		JsonObject o = new JsonObject();
		o.addProperty("state", met ? "1" : "0");
		o.addProperty("msg", met ? metMsg : unmetMsg);
		return o;
	}

	private static int circlesCreatedBy(String uid) {
		int n = 0;
		for (Theme t : themes.values()) {
			if (CIRCLE.equals(t.typeid) && t.uid.equals(uid)) {
				n++;
			}
		}
		return n;
	}

	/** POST title, content, picture, loveid (the category) → a new circle */
	static Reply apply(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		if (m.nickname.length() == 0 || m.mobile.length() == 0 || circlesCreatedBy(m.uid) >= 3) {
			return Reply.fail("4001", "创建需要满足所有条件");
		}
		String title = c.param("title").trim();
		if (title.length() == 0) {
			return Reply.fail("4002", "圈子名称不能空");
		}
		if (c.param("picture").length() == 0) {
			return Reply.fail("4003", "圈子图片不能空");
		}
		Theme t = addCircle(m, title, c.param("content").trim(), c.param("picture"), c.param("loveid"));
		JsonObject data = new JsonObject();
		data.addProperty("id", t.id);
		return Reply.ok(data);
	}


	// ---------------------------------------------------------------- one theme

	/** id → data.theme {picture, title, topics, joins, hits, tdesc, isjoin, user[]}; counts a view */
	static Reply detail(Call c) {
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		State.Member viewer = c.member();
		t.hits++;
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("picture", t.picture);
		o.addProperty("title", t.title);
		o.addProperty("topics", String.valueOf(TopicApi.topicsIn(t.id).size()));
		o.addProperty("joins", String.valueOf(t.members.size()));
		o.addProperty("hits", String.valueOf(t.hits));
		o.addProperty("tdesc", t.tdesc);
		o.addProperty("isjoin", viewer != null && t.members.contains(viewer.uid) ? "1" : "0");
		JsonArray users = new JsonArray();
		for (int i = 0; i < t.members.size() && i < 20; i++) {
			State.Member m = State.get().member(t.members.get(i));
			JsonObject u = new JsonObject();
			u.addProperty("uid", t.members.get(i));
			u.addProperty("face", m == null ? "" : m.face);
			users.add(u);
		}
		o.add("user", users);
		JsonObject data = new JsonObject();
		data.add("theme", o);
		return Reply.ok(data);
	}

	/** id: the member joins or quits the theme */
	static Reply join(Call c, boolean join) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		if (join == t.members.contains(m.uid)) {
			return Reply.fail("4004", join ? "你已经加入了" : "你还没有加入");
		}
		if (join) {
			addMember(t, m);
		} else {
			t.members.remove(m.uid);
		}
		return Reply.ok();
	}

	/**
	 * id, p, ps, lat, long, stype (new: newest first; hot: most liked; essence: most commented;
	 * near: nearest to the viewer, unknown places last) → data.topic as list rows or grid cells
	 */
	static Reply topics(Call c, boolean pictures) {
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		State.Member viewer = c.member();
		List<TopicApi.Topic> list = new ArrayList<TopicApi.Topic>();
		for (TopicApi.Topic topic : TopicApi.topicsIn(t.id)) {
			if (TopicApi.visible(topic, viewer)) {
				list.add(topic);
			}
		}
		sort(list, c.param("stype"), c.param("lat"), c.param("long"));
		JsonObject data = new JsonObject();
		if (pictures) {
			JsonArray out = new JsonArray();
			int[] range = TopicApi.page(c, list.size());
			for (int i = range[0]; i < range[1]; i++) {
				out.add(TopicApi.picJson(list.get(i)));
			}
			data.add("topic", out);
		} else {
			data.add("topic", TopicApi.listPage(list, c, viewer));
		}
		return Reply.ok(data);
	}

	private static void sort(List<TopicApi.Topic> list, String stype, final String lat, final String lon) {
		if ("hot".equals(stype)) {
			Collections.sort(list, new Comparator<TopicApi.Topic>() {
				@Override
				public int compare(TopicApi.Topic a, TopicApi.Topic b) {
					return b.likes.size() - a.likes.size();
				}
			});
		} else if ("essence".equals(stype)) {
			Collections.sort(list, new Comparator<TopicApi.Topic>() {
				@Override
				public int compare(TopicApi.Topic a, TopicApi.Topic b) {
					return TopicApi.commentsOn(b.id).size() - TopicApi.commentsOn(a.id).size();
				}
			});
		} else if ("near".equals(stype)) {
			Collections.sort(list, new Comparator<TopicApi.Topic>() {
				@Override
				public int compare(TopicApi.Topic a, TopicApi.Topic b) {
					String da = TopicApi.distance(a, lat, lon);
					String db = TopicApi.distance(b, lat, lon);
					if (da.length() == 0 || db.length() == 0) {
						return da.length() == 0 ? (db.length() == 0 ? 0 : 1) : -1;
					}
					return Double.compare(TopicApi.number(da), TopicApi.number(db));
				}
			});
		}
	}

	/** id, uid, p, ps, lat, long → data.topic: that member's topics in the theme */
	static Reply userTopics(Call c) {
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		State.Member viewer = c.member();
		List<TopicApi.Topic> list = new ArrayList<TopicApi.Topic>();
		for (TopicApi.Topic topic : TopicApi.topicsIn(t.id)) {
			if (topic.uid.equals(c.param("uid")) && TopicApi.visible(topic, viewer)) {
				list.add(topic);
			}
		}
		JsonObject data = new JsonObject();
		data.add("topic", TopicApi.listPage(list, c, viewer));
		return Reply.ok(data);
	}

	/** POST id, keyword, p, ps → data.user {uid, nickname, face}: members or posters of the theme whose nickname has the keyword */
	static Reply search(Call c) {
		Theme t = theme(c.param("id"));
		if (t == null) {
			return noSuchTheme();
		}
		String keyword = c.param("keyword").trim();
		List<String> uids = new ArrayList<String>(t.members);
		for (TopicApi.Topic topic : TopicApi.topicsIn(t.id)) {
			if (!uids.contains(topic.uid)) {
				uids.add(topic.uid);
			}
		}
		List<State.Member> found = new ArrayList<State.Member>();
		for (String uid : uids) {
			State.Member m = State.get().member(uid);
			if (m != null && keyword.length() > 0 && m.nickname.contains(keyword)) {
				found.add(m);
			}
		}
		JsonArray users = new JsonArray();
		int[] range = TopicApi.page(c, found.size());
		for (int i = range[0]; i < range[1]; i++) {
			JsonObject u = new JsonObject();
			u.addProperty("uid", found.get(i).uid);
			u.addProperty("nickname", found.get(i).nickname);
			u.addProperty("face", found.get(i).face);
			users.add(u);
		}
		JsonObject data = new JsonObject();
		data.add("user", users);
		return Reply.ok(data);
	}

	// ---------------------------------------------------------------- helpers

	static Reply noSuchTheme() {
		return Reply.fail("4000", "该圈子不存在");
	}

	/** the newest topic's time, else the creation time */
	private static long lasttime(Theme t) {
		List<TopicApi.Topic> list = TopicApi.topicsIn(t.id);
		return list.isEmpty() ? t.created : list.get(0).dateline;
	}

	private static JsonArray themePage(List<Theme> all, Call c) {
		JsonArray list = new JsonArray();
		int[] range = TopicApi.page(c, all.size());
		for (int i = range[0]; i < range[1]; i++) {
			list.add(themeJson(all.get(i)));
		}
		return list;
	}

	/** id, title, hits, topics, joins, lasttime, topic[] (the newest 3: id, thumb) */
	static JsonObject themeJson(Theme t) {
		JsonObject o = new JsonObject();
		List<TopicApi.Topic> list = TopicApi.topicsIn(t.id);
		o.addProperty("id", t.id);
		o.addProperty("title", t.title);
		o.addProperty("picture", t.picture);
		o.addProperty("hits", String.valueOf(t.hits));
		o.addProperty("topics", String.valueOf(list.size()));
		o.addProperty("joins", String.valueOf(t.members.size()));
		o.addProperty("lasttime", String.valueOf(lasttime(t)));
		JsonArray topic = new JsonArray();
		for (int i = 0; i < list.size() && topic.size() < 3; i++) {
			if ("1".equals(list.get(i).isself)) {
				continue;
			}
			JsonObject to = new JsonObject();
			to.addProperty("id", list.get(i).id);
			to.addProperty("thumb", list.get(i).thumb());
			topic.add(to);
		}
		o.add("topic", topic);
		return o;
	}

	private static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
