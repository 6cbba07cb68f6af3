package com.zenrerel.stub;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Base64;

import com.google.gson.JsonObject;

/*
 * Backend stand-in for the upload host (upload.qiniu.com: a multipart form with token, key and
 * file; the file is stored under its key) and for the file hosts (host names starting with
 * "file": GET of a stored key serves its bytes).
 */
public class FileApi {

	public static final String UPLOAD_HOST = "upload.qiniu.com";
	private static final int BLOCK = 4 * 1024 * 1024;

	public static void register(Router r) {
		r.host(UPLOAD_HOST, new Router.Handler() {
			@Override
			public Reply handle(Call c) throws Exception {
				return upload(c);
			}
		});
		// "file" also covers the "files..." hosts
		r.hostPrefix("file", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return serve(c);
			}
		});
	}

	/** POST / : token, key (optional: the hash is the key without one), file */
	static Reply upload(Call c) throws Exception {
		if (!"POST".equals(c.method) || c.path.length() > 0) {
			return Reply.missing(c);
		}
		if (c.param("token").length() == 0) {
			return error(401, "token not specified");
		}
		Call.Part file = c.files.get("file");
		if (file == null) {
			return error(400, "file is empty");
		}
		State.StoredFile f = new State.StoredFile();
		f.hash = etag(file.bytes);
		f.key = c.has("key") ? c.param("key") : f.hash;
		f.bytes = file.bytes;
		f.contentType = file.contentType;
		if (f.contentType == null || f.contentType.length() == 0 || f.contentType.equals("application/octet-stream")) {
			f.contentType = URLConnection.guessContentTypeFromName(file.filename != null ? file.filename : f.key);
		}
		f.time = State.now();
		State.get().files.put(f.key, f);
		JsonObject o = new JsonObject();
		o.addProperty("hash", f.hash);
		o.addProperty("key", f.key);
		return Reply.json(200, o);
	}

	/** GET /<key> */
	static Reply serve(Call c) {
		State.StoredFile f = State.get().files.get(c.path);
		if (f == null || !("GET".equals(c.method) || "HEAD".equals(c.method))) {
			return Reply.missing(c);
		}
		String type = f.contentType != null ? f.contentType : "application/octet-stream";
		return Reply.bytes(type, f.bytes);
	}

	private static Reply error(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return Reply.json(status, o);
	}

	/** the upload host's file hash: sha1 of the file (of the 4 MB blocks' sha1s when larger), url-safe base64 */
	static String etag(byte[] data) throws Exception {
		byte[] digest;
		byte prefix;
		if (data.length <= BLOCK) {
			prefix = 0x16;
			digest = MessageDigest.getInstance("SHA-1").digest(data);
		} else {
			prefix = (byte) 0x96;
			ByteArrayOutputStream blocks = new ByteArrayOutputStream();
			for (int off = 0; off < data.length; off += BLOCK) {
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(data, off, Math.min(BLOCK, data.length - off));
				blocks.write(sha1.digest());
			}
			digest = MessageDigest.getInstance("SHA-1").digest(blocks.toByteArray());
		}
		byte[] out = new byte[digest.length + 1];
		out[0] = prefix;
		System.arraycopy(digest, 0, out, 1, digest.length);
		return Base64.getUrlEncoder().encodeToString(out);
	}
}
