package com.zenrerel.stub;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/*
 * Backend stand-in, members: log in (mobile or third party), SMS code, register, reset password,
 * profile detail and update. The session cookie is issued on log-in and registration.
 */
public class MemberApi {

	/**
	 * Other areas add what they count about a member (fans, follow, topics, likes, themes,
	 * isfollow ...) to the user object of api_user_main/detail. viewer may be null.
	 */
	public interface UserExtra {
		void fill(JsonObject user, State.Member member, State.Member viewer);
	}

	private static final List<UserExtra> extras = new ArrayList<UserExtra>();

	public static void addUserExtra(UserExtra extra) {
		extras.add(extra);
	}

	public static void register(Router r) {
		// binding a phone, as publishing a service and creating a circle ask for
		r.path("api_user_main/bindmobile", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return bindMobile(c);
			}
		});
		r.path("api_member/login", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return login(c);
			}
		});
		r.path("api_member/thirdLogin", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return thirdLogin(c);
			}
		});
		r.path("api_member/mobile", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return sendCode(c);
			}
		});
		r.path("api_member/register", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return register(c);
			}
		});
		r.path("api_member/forget", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return forget(c);
			}
		});
		r.path("api_user_main/detail", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return detail(c);
			}
		});
		r.path("api_user_main/update", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return update(c);
			}
		});
	}

	// ---------------------------------------------------------------- replies other areas share

	public static Reply notLoggedIn() {
		return Reply.fail("1001", "请先登录");
	}

	public static Reply noSuchUser() {
		return Reply.fail("2004", "该用户不存在");
	}

	public static boolean isMobile(String mobile) {
		return mobile.matches("1[0-9]{10}");
	}

	/** the user object of api_user_main/detail, as seen by viewer (may be null) */
	public static JsonObject userJson(State.Member m, State.Member viewer) {
		JsonObject u = new JsonObject();
		u.addProperty("uid", m.uid);
		u.addProperty("nickname", m.nickname);
		u.addProperty("face", m.face);
		u.addProperty("sex", m.sex);
		u.addProperty("birthday", m.birthday);
		u.addProperty("province", m.province);
		u.addProperty("city", m.city);
		u.addProperty("job", m.job);
		u.addProperty("signature", m.signature);
		u.addProperty("background", m.background);
		u.addProperty("lv", m.lv);
		u.addProperty("scores", m.scores);
		// counts that other areas fill in from their own records
		u.addProperty("fans", "0");
		u.addProperty("follow", "0");
		u.addProperty("topics", "0");
		u.addProperty("likes", "0");
		u.addProperty("themes", "0");
		u.addProperty("isfollow", "0");
		for (UserExtra e : extras) {
			e.fill(u, m, viewer);
		}
		return u;
	}

	// ---------------------------------------------------------------- endpoints

	/** username = mobile, password = md5 */
	static Reply login(Call c) {
		State.Member m = State.get().memberByMobile(c.param("username"));
		if (m == null) {
			return noSuchUser();
		}
		if (!m.password.equalsIgnoreCase(c.param("password"))) {
			return Reply.fail("2003", "密码错误");
		}
		return loggedIn(m, null);
	}

	/** openid, type (1 QQ, 2 WeChat, 3 Weibo), face, sex, province, city, nickname */
	static Reply thirdLogin(Call c) {
		State st = State.get();
		String openid = c.param("openid");
		String type = c.param("type");
		if (openid.length() == 0) {
			return Reply.fail("1002", "参数错误");
		}
		State.Member m = st.memberByOpenid(type, openid);
		boolean first = m == null;
		if (first) {
			m = st.addMember();
			m.openType = type;
			m.openid = openid;
			m.nickname = c.param("nickname");
			m.face = c.param("face");
			if (c.param("sex").length() > 0) {
				m.sex = c.param("sex");
			}
			m.province = c.param("province");
			m.city = c.param("city");
		}
		return loggedIn(m, first ? "1" : "0");
	}

	private static Reply loggedIn(State.Member m, String isfirst) {
		JsonObject data = new JsonObject();
		data.addProperty("uid", m.uid);
		data.addProperty("nickname", m.nickname);
		data.addProperty("face", m.face);
		if (isfirst != null) {
			data.addProperty("isfirst", isfirst);
		}
		return Reply.ok(data).cookie(Call.SESSION_COOKIE, State.get().newSession(m));
	}

	/** mobile → an SMS code */
	static Reply sendCode(Call c) {
		String mobile = c.param("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail("2001", "手机号码格式错误");
		}
		SmsGateway.send(mobile);
		return Reply.ok();
	}

	/** mobile, code, password (md5) */
	static Reply register(Call c) {
		State st = State.get();
		String mobile = c.param("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail("2001", "手机号码格式错误");
		}
		if (!SmsGateway.check(mobile, c.param("code"))) {
			return Reply.fail("2005", "手机验证码错误");
		}
		if (st.memberByMobile(mobile) != null) {
			return Reply.fail("2002", "手机号码已经存在");
		}
		SmsGateway.used(mobile);
		State.Member m = st.addMember();
		m.mobile = mobile;
		m.password = c.param("password");
		return loggedIn(m, null);
	}

	/** mobile, code, password (md5): a new password */
	static Reply forget(Call c) {
		String mobile = c.param("mobile");
		if (!SmsGateway.check(mobile, c.param("code"))) {
			return Reply.fail("2005", "手机验证码错误");
		}
		State.Member m = State.get().memberByMobile(mobile);
		if (m == null) {
			return noSuchUser();
		}
		SmsGateway.used(mobile);
		m.password = c.param("password");
		return Reply.ok();
	}

	/** uid (else the current member) → data.user */
	static Reply detail(Call c) {
		State.Member viewer = c.member();
		State.Member m = c.param("uid").length() > 0 ? State.get().member(c.param("uid")) : viewer;
		if (m == null) {
			return noSuchUser();
		}
		JsonObject data = new JsonObject();
		data.add("user", userJson(m, viewer));
		return Reply.ok(data);
	}

	/** the profile fields sent, for the current member */
	static Reply update(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return notLoggedIn();
		}
		if (c.has("nickname")) {
			m.nickname = c.param("nickname");
		}
		if (c.has("face")) {
			m.face = c.param("face");
		}
		if (c.has("sex")) {
			m.sex = c.param("sex");
		}
		if (c.has("birthday")) {
			m.birthday = c.param("birthday");
		}
		if (c.has("province")) {
			m.province = c.param("province");
		}
		if (c.has("city")) {
			m.city = c.param("city");
		}
		if (c.has("job")) {
			m.job = c.param("job");
		}
		if (c.has("signature")) {
			m.signature = c.param("signature");
		}
		if (c.has("background")) {
			m.background = c.param("background");
		}
		if (c.has("like_msg")) {
			m.likeMsg = c.param("like_msg");
		}
		if (c.has("follow_msg")) {
			m.followMsg = c.param("follow_msg");
		}
		if (c.has("rec_msg")) {
			m.recMsg = c.param("rec_msg");
		}
		if (c.has("sys_msg")) {
			m.sysMsg = c.param("sys_msg");
		}
		return Reply.ok();
	}

	/** mobile, code (from api_member/mobile): binds the mobile to the current member */
	static Reply bindMobile(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		String mobile = c.param("mobile");
		if (!MemberApi.isMobile(mobile)) {
			return Reply.fail("2001", "手机号码格式错误");
		}
		State.Member other = State.get().memberByMobile(mobile);
		if (other != null && other != m) {
			return Reply.fail("2002", "手机号码已经存在");
		}
		if (!SmsGateway.check(mobile, c.param("code"))) {
			return Reply.fail("2005", "手机验证码错误");
		}
		SmsGateway.used(mobile);
		m.mobile = mobile;
		return Reply.ok();
	}
}
