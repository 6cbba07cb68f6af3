package com.zenrerel.stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/*
 * Backend stand-in: the app's servers and the outside services it calls, answering HTTP on port 80
 * and HTTPS on port 443 of the loopback address (the app's host names point there through a
 * hosts file). Started once per JVM. Each area registers its paths in its own class.
 */
public class BackendServer {

	private static final String KEYSTORE_PASSWORD = "changeit";
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		Router router = new Router();
		// one line per area
		MemberApi.register(router);
		ChatApi.register(router);
		PeopleApi.register(router);
		FileApi.register(router);
		ShortLinkApi.register(router);
		CrashApi.register(router);
		WalletApi.register(router);
		SettingsApi.register(router);
		InfoApi.register(router);
		ThemeApi.register(router);

		try {
			// listen where stubs/hosts points the app's host names (this machine)
			InetAddress loopback = InetAddress.getByName("api.app.example");
			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend-stand-in");
					t.setDaemon(true);
					return t;
				}
			});
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			http.createContext("/", router);
			http.setExecutor(pool);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", router);
			https.setExecutor(pool);
			http.start();
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
		started = true;
	}

	/** the keystore the build makes (target/stub-keystore.jks), the one the test JVM trusts */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.jks");
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(path);
		try {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	// ---------------------------------------------------------------- helpers for tests

	/** the last SMS code sent to this mobile, or null */
	public static String smsCode(String mobile) {
		synchronized (State.get()) {
			return State.get().smsCodes.get(mobile);
		}
	}

	/**
	 * A member who can log in with this mobile and password (stored as md5, the way the app
	 * sends it). A mobile already registered gets the new password and nickname. Returns the uid.
	 */
	public static String createMember(String mobile, String password, String nickname) {
		State st = State.get();
		synchronized (st) {
			State.Member m = st.memberByMobile(mobile);
			if (m == null) {
				m = st.addMember();
				m.mobile = mobile;
			}
			m.password = State.md5(password);
			m.nickname = nickname;
			return m.uid;
		}
	}
}
