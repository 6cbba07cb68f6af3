package com.zenrerel.stub;

import java.util.Map;

import com.google.gson.JsonObject;

/*
 * Backend stand-in for the dwz.cn link shortener: POST /create.php url=<long url> answers
 * {"status":"0","longurl":..,"tinyurl":"http://dwz.cn/<code>"}; GET /<code> redirects to the long url.
 * Links named in seed.json "short_links" (code → long url) resolve too.
 */
public class ShortLinkApi {

	public static final String HOST = "dwz.cn";

	public static void register(Router r) {
		r.host(HOST, new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				if ("create.php".equals(c.path)) {
					return create(c);
				}
				return resolve(c);
			}
		});
	}

	static Reply create(Call c) {
		String longUrl = c.param("url");
		JsonObject o = new JsonObject();
		if (longUrl.length() == 0) {
			o.addProperty("status", "-1");
			o.addProperty("err_msg", "url is empty");
			return Reply.json(200, o);
		}
		Map<String, String> links = State.get().shortLinks;
		String code = null;
		for (Map.Entry<String, String> e : links.entrySet()) {
			if (e.getValue().equals(longUrl)) {
				code = e.getKey();
				break;
			}
		}
		if (code == null) {
			code = Integer.toString(46656 + links.size(), 36); // "1000" in base 36, then on
			links.put(code, longUrl);
		}
		o.addProperty("status", "0");
		o.addProperty("longurl", longUrl);
		o.addProperty("tinyurl", "http://" + HOST + "/" + code);
		return Reply.json(200, o);
	}

	static Reply resolve(Call c) {
		String longUrl = State.get().shortLinks.get(c.path);
		if (longUrl == null) {
			return Reply.missing(c);
		}
		return Reply.redirect(longUrl);
	}
}
