package com.zenrerel.stub;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Backend stand-in: one answer. The app reads JSON of the shape {"ret":"0","msg":...,"data":...}.
 */
public class Reply {

	public static final String JSON = "application/json; charset=utf-8";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public int status = 200;
	public String contentType = JSON;
	public byte[] body = new byte[0];
	/** extra headers, name and value */
	public final List<String[]> headers = new ArrayList<String[]>();

	/** {"ret":"0","msg":"ok"} */
	public static Reply ok() {
		return ok(null);
	}

	/** {"ret":"0","msg":"ok","data":data} */
	public static Reply ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", "0");
		o.addProperty("msg", "ok");
		if (data != null) {
			o.add("data", data);
		}
		return json(200, o);
	}

	/** {"ret":ret,"msg":msg} with HTTP 200, the way the app expects refusals */
	public static Reply fail(String ret, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("msg", msg);
		return json(200, o);
	}

	public static Reply json(int status, JsonElement json) {
		Reply r = new Reply();
		r.status = status;
		r.body = GSON.toJson(json).getBytes(UTF8);
		return r;
	}

	public static Reply bytes(String contentType, byte[] body) {
		Reply r = new Reply();
		r.contentType = contentType;
		r.body = body;
		return r;
	}

	public static Reply redirect(String url) {
		Reply r = new Reply();
		r.status = 302;
		r.contentType = null;
		r.header("Location", url);
		return r;
	}

	/** 404 {"ret":"404","msg":"no such api"}; the request is printed to stderr so missing endpoints show */
	public static Reply missing(Call call) {
		System.err.println("[backend stand-in] no such api: " + call.method + " " + call.host + "/" + call.path);
		JsonObject o = new JsonObject();
		o.addProperty("ret", "404");
		o.addProperty("msg", "no such api");
		return json(404, o);
	}

	public Reply header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	/** Set-Cookie name=value; Path=/ */
	public Reply cookie(String name, String value) {
		return header("Set-Cookie", name + "=" + value + "; Path=/");
	}
}
