package com.zenrerel.stub;

import com.google.gson.JsonObject;

/*
 * Backend stand-in, chat: the current member's IM credentials (the IM user name is the uid).
 */
public class ChatApi {

	public static void register(Router r) {
		r.path("api_chat_main/user", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return user(c);
			}
		});
	}

	static Reply user(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		JsonObject data = new JsonObject();
		data.addProperty("username", m.uid);
		data.addProperty("password", m.hxPassword);
		return Reply.ok(data);
	}
}
