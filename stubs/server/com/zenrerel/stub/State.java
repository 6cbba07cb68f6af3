package com.zenrerel.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * Backend stand-in: all server-side state, one instance per JVM. It is built only by the app's own
 * requests; admin-side content that no screen creates comes from seed.json beside this package.
 * Each area keeps its records here as a small nested class plus a collection; add yours at the end.
 * Handlers run one at a time (the router locks this object), so no further locking is needed.
 */
public class State {

	private static State instance;

	public static synchronized State get() {
		if (instance == null) {
			instance = new State();
		}
		return instance;
	}

	private final SecureRandom random = new SecureRandom();

	/** admin-side content, one key per area (seed.json) */
	public final JsonObject seed;

	private State() {
		seed = loadSeed();
		JsonElement links = seed("short_links");
		if (links != null && links.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : links.getAsJsonObject().entrySet()) {
				shortLinks.put(e.getKey(), e.getValue().getAsString());
			}
		}
		storeSeedPictures(seed);
	}

	/** every picture the seed names on a file host is there, as a plain placeholder */
	private void storeSeedPictures(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> child : e.getAsJsonObject().entrySet()) {
				storeSeedPictures(child.getValue());
			}
		} else if (e.isJsonArray()) {
			for (JsonElement child : e.getAsJsonArray()) {
				storeSeedPictures(child);
			}
		} else if (e.isJsonPrimitive() && e.getAsString().matches("https?://file[^/]*/.+")) {
			String url = e.getAsString();
			StoredFile f = new StoredFile();
			f.key = url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
			f.hash = f.key;
			f.contentType = "image/png";
			f.bytes = Pictures.solid(320, 160, 0xFF000000 | (f.key.hashCode() & 0x7F7F7F));
			f.time = now();
			files.put(f.key, f);
		}
	}

	public JsonElement seed(String name) {
		return seed.get(name);
	}

	private static JsonObject loadSeed() {
		try {
			InputStream in;
			File file = new File("stubs/server/seed.json");
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = State.class.getResourceAsStream("/seed.json");
			}
			if (in == null) {
				return new JsonObject();
			}
			try {
				return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	// ---------------------------------------------------------------- members

	public static class Member {
		public String uid;
		public String mobile = "";
		/** md5 of the password, as the app sends it */
		public String password = "";
		/** third-party account: type 1 QQ, 2 WeChat, 3 Weibo */
		public String openType = "";
		public String openid = "";
		public String nickname = "";
		public String face = "";
		/** 0 unknown, 1 man, 2 woman */
		public String sex = "0";
		/** unix seconds, 0 = not given */
		public String birthday = "0";
		public String city = "";
		public String province = "";
		public String job = "";
		public String signature = "";
		public String background = "";
		public String lv = "1";
		public String scores = "0";
		public String likeMsg = "1";
		public String followMsg = "1";
		public String recMsg = "1";
		public String sysMsg = "1";
		/** IM (Easemob) password; the IM user name is the uid */
		public String hxPassword;
		/** unix seconds */
		public long created;
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private int lastUid = 10000;

	public Member addMember() {
		Member m = new Member();
		lastUid++;
		m.uid = String.valueOf(lastUid);
		m.hxPassword = token(16);
		m.created = now();
		members.put(m.uid, m);
		return m;
	}

	public Member member(String uid) {
		return uid == null ? null : members.get(uid);
	}

	public Member memberByMobile(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			return null;
		}
		for (Member m : members.values()) {
			if (mobile.equals(m.mobile)) {
				return m;
			}
		}
		return null;
	}

	public Member memberByOpenid(String type, String openid) {
		if (openid == null || openid.length() == 0) {
			return null;
		}
		for (Member m : members.values()) {
			if (openid.equals(m.openid) && type.equals(m.openType)) {
				return m;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- sessions (PHPSESSID → uid)

	public final Map<String, String> sessions = new LinkedHashMap<String, String>();

	public String newSession(Member m) {
		String id = token(26);
		sessions.put(id, m.uid);
		return id;
	}

	public Member bySession(String id) {
		return id == null ? null : member(sessions.get(id));
	}

	// ---------------------------------------------------------------- SMS gateway (one code per mobile)

	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();

	// ---------------------------------------------------------------- stored files (upload host, file hosts)

	public static class StoredFile {
		public String key;
		public String hash;
		public String contentType;
		public byte[] bytes;
		public long time;
	}

	public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();

	// ---------------------------------------------------------------- short links (code → long url)

	public final Map<String, String> shortLinks = new LinkedHashMap<String, String>();

	// ---------------------------------------------------------------- crash reports

	public static class CrashReport {
		public long time;
		public String slat;
		public String sign;
		public String text;
	}

	public final List<CrashReport> crashReports = new ArrayList<CrashReport>();

	// ---------------------------------------------------------------- helpers

	/** unix seconds */
	public static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** lower-case letters and digits */
	public String token(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	public String digits(int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** lower-case hex md5 of the UTF-8 bytes, the form the app sends passwords in */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			String hex = new BigInteger(1, d).toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- other areas: add records below
}
