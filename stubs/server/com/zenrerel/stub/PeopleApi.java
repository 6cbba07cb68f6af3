package com.zenrerel.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Backend stand-in, people: follows (follow, unfollow, who a member follows, a member's fans),
 * the follow counts of api_user_main/detail, user search by nickname, a chat partner's nickname and
 * face; the invitation text is SettingsApi's (api_main/share).
 */
public class PeopleApi {

	/** uid follows fuid since time (unix seconds) */
	static class Follow {
		String uid;
		String fuid;
		long time;
	}

	/** oldest first */
	static final List<Follow> follows = new ArrayList<Follow>();

	public static void register(Router r) {
		r.path("api_user_relation/follow", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return follow(c);
			}
		});
		r.path("api_user_relation/unfollow", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return unfollow(c);
			}
		});
		r.path("api_user_relation/getfollow", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getFollow(c);
			}
		});
		r.path("api_user_relation/getfans", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getFans(c);
			}
		});
		r.path("api_chat_main/getuser", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getUser(c);
			}
		});
		r.path("api_search/index/type-user", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return searchUser(c);
			}
		});
		// isfollow in the topic and member lists of the other areas
		TopicApi.follows = new TopicApi.Follows() {
			@Override
			public boolean follows(String uid, String fuid) {
				return find(uid, fuid) != null;
			}
		};
		MemberApi.addUserExtra(new MemberApi.UserExtra() {
			@Override
			public void fill(JsonObject user, State.Member member, State.Member viewer) {
				user.addProperty("fans", String.valueOf(fansOf(member.uid).size()));
				user.addProperty("follow", String.valueOf(followedBy(member.uid).size()));
				user.addProperty("isfollow", isFollowing(viewer, member.uid) ? "1" : "0");
			}
		});
	}

	// ---------------------------------------------------------------- follow records

	static Follow find(String uid, String fuid) {
		for (Follow f : follows) {
			if (f.uid.equals(uid) && f.fuid.equals(fuid)) {
				return f;
			}
		}
		return null;
	}

	static boolean isFollowing(State.Member viewer, String fuid) {
		return viewer != null && find(viewer.uid, fuid) != null;
	}

	/** the members uid follows, newest follow first */
	static List<String> followedBy(String uid) {
		List<String> out = new ArrayList<String>();
		for (Follow f : follows) {
			if (f.uid.equals(uid)) {
				out.add(0, f.fuid);
			}
		}
		return out;
	}

	/** the members following uid, newest first */
	static List<String> fansOf(String uid) {
		List<String> out = new ArrayList<String>();
		for (Follow f : follows) {
			if (f.fuid.equals(uid)) {
				out.add(0, f.uid);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- endpoints

	/** fuid: the current member follows fuid */
	static Reply follow(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		State.Member target = State.get().member(c.param("fuid"));
		if (target == null) {
			return MemberApi.noSuchUser();
		}
		if (target.uid.equals(m.uid)) {
			return Reply.fail("3001", "不能关注自己");
		}
		if (find(m.uid, target.uid) != null) {
			return Reply.fail("3002", "已经关注过了");
		}
		Follow f = new Follow();
		f.uid = m.uid;
		f.fuid = target.uid;
		f.time = State.now();
		follows.add(f);
		return Reply.ok();
	}

	/** fuid: the current member stops following fuid */
	static Reply unfollow(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Follow f = find(m.uid, c.param("fuid"));
		if (f == null) {
			return Reply.fail("3003", "还没有关注");
		}
		follows.remove(f);
		return Reply.ok();
	}

	/** uid, p, ps: the members uid follows */
	static Reply getFollow(Call c) {
		State.Member m = uidOrMember(c);
		if (m == null) {
			return MemberApi.noSuchUser();
		}
		return userPage(c, followedBy(m.uid));
	}

	/** uid, p, ps: the members following uid */
	static Reply getFans(Call c) {
		State.Member m = uidOrMember(c);
		if (m == null) {
			return MemberApi.noSuchUser();
		}
		return userPage(c, fansOf(m.uid));
	}

	/** the member named by the uid param, else the current member */
	private static State.Member uidOrMember(Call c) {
		return c.param("uid").length() > 0 ? State.get().member(c.param("uid")) : c.member();
	}

	/** one page (p from 1, ps rows) of these members, isfollow as seen by the current member */
	private static Reply userPage(Call c, List<String> uids) {
		State.Member viewer = c.member();
		int p = number(c.param("p"), 1);
		int ps = number(c.param("ps"), 25);
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * ps; i >= 0 && i < uids.size() && i < p * ps; i++) {
			State.Member u = State.get().member(uids.get(i));
			JsonObject row = new JsonObject();
			row.addProperty("uid", u.uid);
			row.addProperty("nickname", u.nickname);
			row.addProperty("face", u.face);
			row.addProperty("signature", u.signature);
			row.addProperty("sex", u.sex);
			row.addProperty("isfollow", isFollowing(viewer, u.uid) ? "1" : "0");
			row.addProperty("province", u.province);
			row.addProperty("city", u.city);
			// no member locations or log-in times are kept here
			row.addProperty("distance", "");
			row.addProperty("logintime", "");
			row.addProperty("lv", u.lv);
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** uid (the IM user name) → data.user.nickname, face */
	static Reply getUser(Call c) {
		State.Member u = State.get().member(c.param("uid"));
		if (u == null) {
			return MemberApi.noSuchUser();
		}
		JsonObject user = new JsonObject();
		user.addProperty("nickname", u.nickname);
		user.addProperty("face", u.face);
		JsonObject data = new JsonObject();
		data.add("user", user);
		return Reply.ok(data);
	}

	/** keyword, p, ps: members whose nickname contains keyword → data.result[] */
	static Reply searchUser(Call c) {
		String keyword = c.param("keyword").trim().toLowerCase(Locale.ROOT);
		List<State.Member> found = new ArrayList<State.Member>();
		if (keyword.length() > 0) {
			for (State.Member u : State.get().members.values()) {
				if (u.nickname.toLowerCase(Locale.ROOT).contains(keyword)) {
					found.add(u);
				}
			}
		}
		int p = number(c.param("p"), 1);
		int ps = number(c.param("ps"), 25);
		JsonArray result = new JsonArray();
		for (int i = (p - 1) * ps; i >= 0 && i < found.size() && i < p * ps; i++) {
			State.Member u = found.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("uid", u.uid);
			row.addProperty("nickname", u.nickname);
			row.addProperty("face", u.face);
			result.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("result", result);
		return Reply.ok(data);
	}

	private static int number(String s, int otherwise) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
