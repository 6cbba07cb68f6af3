/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: one request, run on a pool thread by HttpUtils.send. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

import android.os.Handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpHandler<T> implements Runnable {

	private static final int TIMEOUT = 15 * 1000;
	private static final byte[] CRLF = { '\r', '\n' };

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final CookieStore cookieStore;
	private final RequestCallBack<T> callBack;
	private final Handler handler;

	public HttpHandler(HttpMethod method, String url, RequestParams params, CookieStore cookieStore,
			RequestCallBack<T> callBack, Handler handler) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.cookieStore = cookieStore;
		this.callBack = callBack;
		this.handler = handler;
	}

	@Override
	public void run() {
		String charset = "UTF-8";
		if (params != null && params.charset != null) {
			charset = params.charset;
		}
		HttpURLConnection conn = null;
		try {
			// query参数拼在URL后面
			String requestUrl = url;
			if (params != null && !params.queryStringParams.isEmpty()) {
				requestUrl += (requestUrl.indexOf('?') < 0 ? "?" : "&")
						+ encode(params.queryStringParams, charset);
			}
			byte[] body = null;
			String boundary = null;
			if (method == HttpMethod.POST) {
				if (params != null && !params.fileParams.isEmpty()) {
					boundary = "----xUtils" + UUID.randomUUID().toString().replace("-", "");
				} else {
					body = (params == null ? "" : encode(params.bodyParams, charset)).getBytes(charset);
				}
			}

			URL current = new URL(requestUrl);
			conn = (HttpURLConnection) current.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			String cookieHeader = cookieHeader(current.getHost());
			if (cookieHeader != null) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else if (boundary != null) {
				writeMultipart(conn, boundary, charset);
			}
			int code = conn.getResponseCode();
			saveCookies(conn, current.getHost());

			final Header[] headers = headers(conn);
			if (code >= 200 && code < 300) {
				String text = new String(readAll(conn.getInputStream()), "UTF-8");
				@SuppressWarnings("unchecked")
				final T result = (T) text;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>(headers, result));
					}
				});
			} else {
				String message = conn.getResponseMessage();
				byte[] errorBody = readAll(conn.getErrorStream());
				String msg = errorBody.length > 0 ? new String(errorBody, "UTF-8") : message;
				postFailure(new HttpException(code, message), msg);
			}
		} catch (IOException e) {
			// An IOException goes straight to onFailure with no retry, whereas xUtils retries a
			// failed request, three times by default.
			postFailure(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postFailure(final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	/** multipart/form-data: 先写字符串字段, 再写文件(从文件读出, 不整个读进内存) */
	private void writeMultipart(HttpURLConnection conn, String boundary, String charset) throws IOException {
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		for (NameValuePair pair : params.bodyParams) {
			fields.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
					+ "Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
			if (pair.getValue() != null) {
				fields.write(pair.getValue().getBytes(charset));
			}
			fields.write(CRLF);
		}
		long length = fields.size();
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ entry.getValue().getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(charset);
			fileHeads.add(head);
			length += head.length + entry.getValue().length() + CRLF.length;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(charset);
		length += end.length;

		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(fields.toByteArray());
			int i = 0;
			for (File file : params.fileParams.values()) {
				out.write(fileHeads.get(i++));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write(CRLF);
			}
			out.write(end);
		} finally {
			out.close();
		}
	}

	private static String encode(List<NameValuePair> pairs, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), charset));
			}
		}
		return sb.toString();
	}

	/** 发送域名匹配(或没有域名)且未过期的cookie */
	private String cookieHeader(String host) {
		if (cookieStore == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		// Cookies are matched on expiry and domain only. Path and the secure flag are not checked,
		// unlike the cookie matching HttpClient does for xUtils.
		for (Cookie cookie : cookieStore.getCookies()) {
			if (cookie.isExpired(now) || !domainMatches(host, cookie.getDomain())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static boolean domainMatches(String host, String domain) {
		if (domain == null || domain.length() == 0) {
			return true;
		}
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		host = host.toLowerCase();
		domain = domain.toLowerCase();
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/** Set-Cookie 存入cookieStore, 域名为本次请求的主机 */
	private void saveCookies(HttpURLConnection conn, String host) {
		if (cookieStore == null) {
			return;
		}
		for (int i = 0;; i++) {
			String key = conn.getHeaderFieldKey(i);
			String value = conn.getHeaderField(i);
			if (key == null && value == null) {
				break;
			}
			if (key == null || !"Set-Cookie".equalsIgnoreCase(key)) {
				continue;
			}
			// Only the name=value before the first ';' is kept, and the cookie is stored for the
			// request host with path "/". For example, "sid=abc; Path=/x; Max-Age=60" becomes
			// sid=abc with no expiry. xUtils instead lets HttpClient's cookie spec read Expires,
			// Max-Age, Domain, Path and Secure.
			int end = value.indexOf(';');
			String pair = end < 0 ? value : value.substring(0, end);
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = pair.substring(0, eq).trim();
			if (name.length() == 0) {
				continue;
			}
			BasicClientCookie cookie = new BasicClientCookie(name, pair.substring(eq + 1).trim());
			cookie.setDomain(host);
			cookie.setPath("/");
			cookieStore.addCookie(cookie);
		}
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (int i = 0;; i++) {
			String key = conn.getHeaderFieldKey(i);
			String value = conn.getHeaderField(i);
			if (key == null && value == null) {
				break;
			}
			if (key != null) {
				list.add(new BasicHeader(key, value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
