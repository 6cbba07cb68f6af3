package com.zenrerel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Backend stand-in, settings: the current member's own record with the four message switches
 * (api_user_main/my; MemberApi's api_user_main/update stores the switches) and the app's share
 * text for "recommend to a friend" (api_main/share, from seed.json "app_share").
 */
public class SettingsApi {

	public static void register(Router r) {
		r.path("api_user_main/my", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return my(c);
			}
		});
		r.path("api_main/share", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return share(c);
			}
		});
	}

	/** data.user: the current member, with like_msg, follow_msg, rec_msg, sys_msg ("1" on, "0" off) */
	static Reply my(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", m.uid);
		u.addProperty("mobile", m.mobile);
		u.addProperty("nickname", m.nickname);
		u.addProperty("birthday", m.birthday);
		u.addProperty("province", m.province);
		u.addProperty("city", m.city);
		u.addProperty("face", m.face);
		u.addProperty("signature", m.signature);
		u.addProperty("lv", m.lv);
		u.addProperty("scores", m.scores);
		u.addProperty("like_msg", m.likeMsg);
		u.addProperty("follow_msg", m.followMsg);
		u.addProperty("rec_msg", m.recMsg);
		u.addProperty("sys_msg", m.sysMsg);
		JsonObject data = new JsonObject();
		data.add("user", u);
		return Reply.ok(data);
	}

	/** data.share: content, link_url, picture */
	static Reply share(Call c) {
		JsonElement seed = State.get().seed("app_share");
		if (seed == null || !seed.isJsonObject()) {
			return Reply.fail("1", "暂无分享内容");
		}
		JsonObject data = new JsonObject();
		data.add("share", seed.getAsJsonObject().deepCopy());
		return Reply.ok(data);
	}
}
