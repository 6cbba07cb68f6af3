package com.zenrerel.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/*
 * Backend stand-in: maps a request to its handler. The app's API hosts all point here, so API
 * calls are routed by path alone; a few outside services (upload host, file hosts, short links)
 * are routed by their Host header first. Handlers run one at a time, locked on the State.
 */
public class Router implements HttpHandler {

	public interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private final Map<String, Handler> paths = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> hosts = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> hostPrefixes = new LinkedHashMap<String, Handler>();

	/** a path without leading "/", e.g. "api_member/login" */
	public void path(String path, Handler handler) {
		if (paths.put(path, handler) != null) {
			throw new IllegalStateException("path registered twice: " + path);
		}
	}

	/** every request to this host name */
	public void host(String host, Handler handler) {
		hosts.put(host, handler);
	}

	/** every request to host names starting with this prefix */
	public void hostPrefix(String prefix, Handler handler) {
		hostPrefixes.put(prefix, handler);
	}

	Handler find(Call call) {
		Handler h = hosts.get(call.host);
		if (h != null) {
			return h;
		}
		for (Map.Entry<String, Handler> e : hostPrefixes.entrySet()) {
			if (call.host.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return paths.get(call.path);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Call call = new Call(exchange);
			Handler h = find(call);
			if (h == null) {
				reply = Reply.missing(call);
			} else {
				synchronized (State.get()) {
					reply = h.handle(call);
				}
			}
		} catch (Exception e) {
			System.err.println("[backend stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed:");
			e.printStackTrace();
			JsonObject o = new JsonObject();
			o.addProperty("ret", "500");
			o.addProperty("msg", String.valueOf(e));
			reply = Reply.json(500, o);
		}
		send(exchange, reply);
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		if (reply.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		for (String[] h : reply.headers) {
			exchange.getResponseHeaders().add(h[0], h[1]);
		}
		boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
		if (head || reply.body.length == 0) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		exchange.close();
	}
}
