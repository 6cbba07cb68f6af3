/*
 * Robolectric tests drive the app's settings, message switches, about page, sharing, log out, push
 * notifications, crash upload and web page screens, checking both what the screens show and what
 * the backend records. setUp starts the backend through AppRun, logs the chat SDK out and wipes
 * stored preferences, so each test begins logged out. Most tests call openSettings, which creates
 * a member, logs in and opens the settings screen, then wait on the UI or the server with
 * AppRun.waitFor. Helpers read the server's member and crash records under the State lock. Other
 * helpers read the notifications and broadcasts that Robolectric shadows have recorded. Push tests
 * build a query-string payload and hand it to PushManager.deliverMessage.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Settings, message switches, about, sharing, log out, push notifications, crash reports, web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Phone number every test logs in with; member() looks the server record up by it.
	 */
	private static final String MOBILE = "13900000014";
	/**
	 * Prefix of the preference key that holds the cached share text for one user; the full key is
	 * this prefix plus the uid.
	 */
	private static final String SHARE_KEY = "http://api.sample.example/api_main/share";

	private Context app;
	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		// The backend starts first, so screens launched later in the test have a server to call.
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		// The stored preferences are destroyed before prefs is fetched again below, so login and
		// cache keys checked later must have been written during this test.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceUtil.getInstance(app);
		// A static field keeps its value across tests in the same JVM, so it is cleared here by
		// hand.
		MainActivity.bottomLL = null;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void messageSwitchesShowStoredValuesAndStoreEachToggle() {
		final SettingActivity settings = openSettings();
		settings.findViewById(R.id.message_setting_rl).performClick();
		MessageSettingActivity screen = launchNext(MessageSettingActivity.class);
		// The four switches checked in the same order in both loops below.
		int[] ids = { R.id.like_msg_iv, R.id.rec_msg_iv, R.id.follow_msg_iv, R.id.sys_msg_iv };
		// The switches are only meaningful once the profile response is cached and the spinner is
		// gone.
		waitForSwitches(screen);
		for (int id : ids) {
			assertTrue(isOn(screen, id)); // a new member has every notice on
			screen.findViewById(id).performClick();
			// Waiting for each icon to turn off before the next click lets each update finish
			// before the next one is sent.
			waitOff(screen, id);
		}
		State.Member m = member();
		// The four flags joined together, so "0000" means all four were stored as "0".
		assertEquals("0000", m.likeMsg + m.recMsg + m.followMsg + m.sysMsg);

		// A fresh screen reads the values back from the server, which proves they were stored and
		// not only drawn.
		MessageSettingActivity again = AppRun.launch(MessageSettingActivity.class, null);
		waitForSwitches(again);
		for (int id : ids) {
			assertFalse(isOn(again, id));
		}
		again.findViewById(R.id.follow_msg_iv).performClick();
		waitOn(again, R.id.follow_msg_iv);
		// Turning one switch back on stores "1" for that flag alone.
		assertEquals("1", member().followMsg);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		SettingActivity settings = openSettings();
		// The uid names the per-user image folder, which is MD5(uid)/img under the external cache
		// dir.
		String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		// One file in each folder that clearing the cache must empty, from the user's image cache
		// to the app's video folder.
		File[] files = { new File(settings.getExternalCacheDir(), MD5.md5(uid) + "/img/a.jpg"),
				new File(Constant.LOVES_CACHE_ROOT + "cache/b.dat"), new File(Constant.LOVES_CACHE_ROOT + "releaseTemp/c.jpg"),
				new File(Constant.LOVES_CACHE_ROOT + "Temp/d.jpg"), new File(Constant.LOVES_CACHE_ROOT + "videotrim/e.mp4"),
				new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + settings.getPackageName() + "/video/f.mp4") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			// createNewFile returns false for a file that already exists, so this also proves no
			// earlier run left the file behind.
			assertTrue(f.createNewFile());
		}
		settings.findViewById(R.id.clear_cache_rl).performClick();
		// The confirm dialog must be accepted before anything is deleted.
		AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertEquals("缓存清理成功！", AppRun.toast());
		for (File f : files) {
			// The path is the assertion message, so a failure names the file that was left behind.
			assertFalse(f.getPath(), f.exists());
		}
	}

	@Test
	public void aboutShowsTextVersionAndNoUpdate() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.about_us_rl).performClick();
		AboutUsActivity about = launchNext(AboutUsActivity.class);
		List<String> texts = AppRun.texts(about.getWindow().getDecorView());
		assertTrue(texts.contains("关于我们"));
		assertTrue(texts.contains("V 2.5.2"));
		// In the decor view's text order, the description follows right after the version label.
		assertTrue(texts.get(texts.indexOf("V 2.5.2") + 1).startsWith("淘人是一个分享技能与服务的社交平台"));
		about.findViewById(R.id.update_version).performClick();
		assertEquals("当前已是最新版", AppRun.toast());
		// The progress view is hidden once the update check has answered.
		assertEquals(View.GONE, about.findViewById(R.id.wait_process).getVisibility());
		about.findViewById(R.id.all_versions).performClick();
		Intent page = AppRun.nextIntent();
		assertEquals(WebViewAct.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.app.example/info/user", page.getStringExtra("url"));
	}

	@Test
	public void rateUsWithoutAMarketToasts() {
		SettingActivity settings = openSettings();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// no activity resolves, which is the case for the market link here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.support_us_rl).performClick();
		assertEquals("您还未安装应用市场", AppRun.toast());
	}

	@Test
	public void feedbackIsSentFromItsScreen() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.feedback_rl).performClick();
		FeedBackActivity feedback = launchNext(FeedBackActivity.class);
		// An empty message is rejected before any request is sent.
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		assertEquals("请输入反馈内容", AppRun.toast());
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("希望能按距离排序");
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		assertEquals("已收到您的反馈，谢谢！", AppRun.toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void recommendOpensTheShareDialogWithTheServersText() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.recommend_to_friend_rl).performClick();
		// This dialog object is kept and clicked into again after each later tap on the row.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.share_wechat_ll).performClick();
		assertEquals("您还没有安装微信客户端", AppRun.toast());
		// The sheet closes after the missing-client toast.
		assertFalse(sheet.isShowing());
		settings.findViewById(R.id.recommend_to_friend_rl).performClick();
		sheet.findViewById(R.id.share_qq_ll).performClick();
		assertEquals("您还没有安装QQ客户端", AppRun.toast());

		settings.findViewById(R.id.recommend_to_friend_rl).performClick();
		sheet.findViewById(R.id.share_sina_ll).performClick();
		// Toasts are cleared so the next check sees only what the share screen shows.
		ShadowToast.reset();
		ShareToSinaWeiBoActivity weibo = launchNext(ShareToSinaWeiBoActivity.class);
		String text = "我在淘人发现了好多身边的达人，快来一起玩吧！ http://link.example/taoren";
		assertEquals(text, ((TextView) weibo.findViewById(R.id.contentTv)).getText().toString());
		// The counter shows the length of the shared text, for example 20 characters shows "20".
		assertEquals(String.valueOf(text.length()), ((TextView) weibo.findViewById(R.id.numTv)).getText().toString());
		weibo.findViewById(R.id.s_iv).performClick();
		// Without a stored token, sending ends in the authorization failure toast.
		assertEquals("授权未成功。。", AppRun.toast());
	}

	@Test
	public void logOutReturnsToLoginAndTheNextStartToo() {
		SettingActivity settings = openSettings();
		// Chat login runs after the app login, so the test waits for it before log out can undo
		// it.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().isLoggedIn();
			}
		});
		// The uid is read before log out, because log out clears it and it is needed to check the
		// share key.
		String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		settings.findViewById(R.id.exit_btn).performClick();
		AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Intent login = AppRun.nextIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(EMChatManager.getInstance().isLoggedIn());
		// The default "x" makes an absent key fail; only a stored empty string passes.
		assertEquals("", prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "x"));
		assertEquals("", prefs.getString("SP_LOGIN_USERINFO_FOR_NICKNAME", "x"));
		assertEquals("", prefs.getString(SHARE_KEY + uid, "x"));
		assertTrue(settings.isFinishing());
		// The CLOSE_ACTIVITY broadcast is sent to close the other screens.
		assertTrue(hasBroadcast("CLOSE_ACTIVITY"));

		AppRun.launch(SplashScreen.class, null);
		// The splash screen waits before routing, and with no stored uid it routes to login.
		AppRun.idleFor(3500);
		assertEquals(LoginActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}

	@Test
	public void eachPushTypeShowsANotificationOpeningItsScreen() throws Exception {
		// Each row holds the push type, the screen its notification opens, the extra name and the
		// expected extra value.
		String[][] pushes = { { "1", HDDetailActivity.class.getName(), "id", "hd-8" },
				{ "2", TopicDetailActivity.class.getName(), "tid", "31" }, { "3", NewLoveDetail.class.getName(), "id", "love-5" },
				{ "4", WebViewAct.class.getName(), "url", "http://link.example/hd01" },
				{ "5", OrderDetailActivity.class.getName(), "order_sn", "SN500" },
				{ "6", OrderDetailActivity.class.getName(), "order_sn", "SN600" } };
		for (String[] p : pushes) {
			push("新消息 " + p[0], p[0], p[3], "标题" + p[0]);
		}
		for (String[] p : pushes) {
			int type = Integer.parseInt(p[0]);
			// Notifications are looked up by an id equal to the push type.
			Notification n = notification(type);
			assertNotNull("type " + type, n);
			assertEquals("标题" + type, shadowOf(n).getContentTitle().toString());
			assertEquals("新消息 " + type, shadowOf(n).getContentText().toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(p[1], open.getComponent().getClassName());
			assertEquals(p[3], open.getStringExtra(p[2]));
		}
		Intent topic = shadowOf(notification(2).contentIntent).getSavedIntent();
		assertEquals(1, topic.getIntExtra("mfrom", 0)); // no main screen below it
		assertEquals("标题3", shadowOf(notification(3).contentIntent).getSavedIntent().getStringExtra("title"));

		// Type 7 shows a toast and sends broadcasts but posts no notification.
		push("", "7", "SN700", "");
		assertEquals("扫码确认完成", AppRun.toast());
		List<Intent> refresh = broadcasts("REFRESH_ORDER_STAT");
		// There are two refresh broadcasts in order: the first with stype "pushgt", then "payed"
		// carrying the order number.
		assertEquals(2, refresh.size());
		assertEquals("pushgt", refresh.get(0).getStringExtra("stype"));
		assertEquals("payed", refresh.get(1).getStringExtra("stype"));
		assertEquals("SN700", refresh.get(1).getStringExtra("order_sn"));
		assertNull(notification(7));
	}

	@Test
	public void uncaughtExceptionIsUploadedByCustomCrash() throws Exception {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// An exception thrown on a new thread reaches the default uncaught-exception
				// handler, which uploads the report.
				throw new IllegalStateException("settings-test crash");
			}
		}, "crashing");
		t.start();
		// The upload happens in the background, so the test polls until the server holds this
		// report.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return crashReport() != null;
			}
		});
		State.CrashReport r = crashReport();
		assertTrue(r.text.contains("AppVersion: 一路人V 2.5.2"));
		assertTrue(r.text.contains("at com.zenrerel.taoren.SettingsTest"));
		// The sign is MD5 of the report text, then a fixed key string, then the report's slat.
		assertEquals(MD5.md5(r.text + "SIGN_SECRET_PLACEHOLDER" + r.slat), r.sign);
		// The join is bounded so a stuck thread cannot hang the test.
		t.join(10000);
	}

	@Test
	public void webPageFromAPushShowsTitleShareSheetAndGoesBackToMain() throws Exception {
		push("活动来了", "4", "http://link.example/hd01", "周末活动");
		// The intent saved in the notification opens the page exactly as a tap would.
		Intent open = shadowOf(notification(4).contentIntent).getSavedIntent();
		WebViewAct page = AppRun.launch(WebViewAct.class, open);
		WebView web = (WebView) page.findViewById(R.id.web);
		assertEquals("http://link.example/hd01", shadowOf(web).getLastLoadedUrl());
		TextView more = (TextView) page.findViewById(R.id.s_iv);
		// The share button stays disabled until the page has finished loading.
		assertFalse(more.isEnabled());
		// Nothing loads under Robolectric, so the title and finish callbacks are called by hand
		// through the shadow.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "周末徒步报名");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://link.example/hd01");
		assertEquals("周末徒步报名", ((TextView) page.findViewById(R.id.top_title_tv)).getText().toString());
		assertTrue(more.isEnabled());

		// a key other than back leaves the page open
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());

		more.performClick();
		// The menu dialog's share button opens a second dialog, the share sheet, which becomes the
		// latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.share_to_qq_ll).performClick();
		assertEquals("您还没有安装QQ客户端", AppRun.toast());
		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_sina_ll).performClick();
		Intent weibo = AppRun.nextIntent();
		assertEquals(ShareToSinaWeiBoActivity.class.getName(), weibo.getComponent().getClassName());
		// Shared content is the page title, a space, then the URL.
		assertEquals("周末徒步报名 http://link.example/hd01", weibo.getStringExtra("content"));

		page.findViewById(R.id.backBtn).performClick();
		// A page opened from a push has no main screen below it, so back starts MainActivity.
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void aRefusedSwitchUpdateKeepsTheSwitchAndToastsTheMessage() {
		openSettings();
		MessageSettingActivity screen = AppRun.launch(MessageSettingActivity.class, null);
		waitForSwitches(screen);
		State st = State.get();
		synchronized (st) {
			// With no sessions left, the server refuses the update as not logged in.
			st.sessions.clear(); // the session ran out
		}
		screen.findViewById(R.id.sys_msg_iv).performClick();
		assertEquals("请先登录", AppRun.toast());
		// A refused update leaves the switch on, and the server still holds "1".
		assertTrue(isOn(screen, R.id.sys_msg_iv));
		assertEquals("1", member().sysMsg);
	}

	@Test
	public void aSwitchTappedTwiceBeforeTheReplyShowsWhatTheServerStored() throws Exception {
		openSettings();
		MessageSettingActivity screen = AppRun.launch(MessageSettingActivity.class, null);
		waitForSwitches(screen);
		screen.findViewById(R.id.like_msg_iv).performClick();
		screen.findViewById(R.id.like_msg_iv).performClick(); // both before a reply: both send "0"
		waitOff(screen, R.id.like_msg_iv);
		// The sleep lets both replies arrive, and idleFor then runs the handlers they posted.
		Thread.sleep(500);
		AppRun.idleFor(100);
		assertEquals("0", member().likeMsg);
		assertFalse(isOn(screen, R.id.like_msg_iv));
		screen.findViewById(R.id.like_msg_iv).performClick(); // back on for the other cases
		waitOn(screen, R.id.like_msg_iv);
	}

	@Test
	public void weiboWithAStoredTokenSendsAndTheDeclineToastsFailure() {
		// A token that expires an hour from now counts as valid, so sending is tried, fails, and
		// the screen closes.
		prefs.saveString("SINA_ACCESS_TOKEN", "token-from-an-earlier-login");
		prefs.saveLong("SINA_EXPIRES_TIME", System.currentTimeMillis() + 3600000L);
		Intent intent = new Intent(app, ShareToSinaWeiBoActivity.class).putExtra("content", "分享一下");
		ShareToSinaWeiBoActivity weibo = AppRun.launch(ShareToSinaWeiBoActivity.class, intent);
		weibo.findViewById(R.id.s_iv).performClick();
		assertEquals("分享失败", AppRun.toast());
		assertTrue(weibo.isFinishing());
	}

	@Test
	public void malformedPushPayloadsShowNothing() throws Exception {
		push("类型不是数字", "abc", "1", "t");
		push("没有这种类型", "9", "1", "t");
		// An empty payload must also post nothing.
		PushManager.getInstance().deliverMessage(app, "task", "msg", new byte[0]);
		AppRun.idleFor(100);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aPushLackingItsTitleOrIdSegmentIsDropped() throws Exception {
		// One payload lacks the title, one lacks the id, and one is too short to hold any field.
		String[] payloads = { "msg=a&type=5&id=SN-A", "msg=a&type=5&title=t", "ms" };
		for (String payload : payloads) {
			PushManager.getInstance().deliverMessage(app, "task", "msg", payload.getBytes("UTF-8"));
			AppRun.idleFor(100);
		}
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void weiboWithAnExpiredTokenAsksForAuthorizationAgain() {
		prefs.saveString("SINA_ACCESS_TOKEN", "token-from-an-earlier-login");
		// An expired token sends the user back into authorization, so no toast is shown and the
		// screen stays open.
		prefs.saveLong("SINA_EXPIRES_TIME", System.currentTimeMillis() - 1000L);
		Intent intent = new Intent(app, ShareToSinaWeiBoActivity.class).putExtra("content", "分享一下");
		ShareToSinaWeiBoActivity weibo = AppRun.launch(ShareToSinaWeiBoActivity.class, intent);
		ShadowToast.reset();
		weibo.findViewById(R.id.s_iv).performClick();
		AppRun.idleFor(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.isFinishing());
	}

	@Test
	public void aPushWithoutATitleIsShownUnderTheAppsName() throws Exception {
		// An empty title falls back to the app's name, and the ticker uses the system-message
		// text.
		push("订单已付款", "5", "SN-A", "");
		Notification n = notification(5);
		assertEquals("一路人", shadowOf(n).getContentTitle().toString());
		assertEquals("一路人系统消息", n.tickerText.toString());
		assertEquals("SN-A", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("order_sn"));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in by phone, opens the Me tab of the main screen and its settings button. */
	private SettingActivity openSettings() {
		// The member exists on the server before the login form is sent.
		BackendServer.createMember(MOBILE, "pass-14", "设置君");
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		((EditText) login.findViewById(R.id.mobileEt)).setText(MOBILE);
		((EditText) login.findViewById(R.id.passwordEt)).setText("pass-14");
		login.findViewById(R.id.loginBtn).performClick();
		// Logging in starts the main screen, which is launched here by hand.
		Intent mainIntent = AppRun.nextIntent();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		MainActivity main = AppRun.launch(MainActivity.class, mainIntent);
		main.findViewById(R.id.main_tab_me).performClick();
		// The tab switch is allowed to settle before its settings button is clicked.
		AppRun.idleFor(100);
		main.findViewById(R.id.s_iv).performClick();
		final SettingActivity settings = launchNext(SettingActivity.class);
		final String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		// The settings screen counts as ready once the share text for this uid is cached.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(prefs.getString(SHARE_KEY + uid, ""));
			}
		});
		return settings;
	}

	/** The next activity the app starts, of this class, created and resumed. */
	private static <T> T launchNext(Class<T> cls) {
		// Intents for other classes started on the way are skipped until one for cls appears.
		Intent next = AppRun.nextIntent();
		while (!cls.getName().equals(next.getComponent().getClassName())) {
			next = AppRun.nextIntent();
		}
		return cls.cast(AppRun.launch(cls.asSubclass(android.app.Activity.class), next));
	}

	/**
	 * The server's State is read under its own lock because the backend updates it from other
	 * threads.
	 */
	private State.Member member() {
		State st = State.get();
		synchronized (st) {
			return st.memberByMobile(MOBILE);
		}
	}

	private void waitForSwitches(final MessageSettingActivity screen) {
		final String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the profile response is cached and the loading
				// spinner is hidden.
				return !"".equals(prefs.getString("http://api.app.example/api_user_main/my" + uid, ""))
						&& screen.findViewById(R.id.topbar_process).getVisibility() == View.GONE;
			}
		});
	}

	private static boolean isOn(android.app.Activity screen, int id) {
		ImageView iv = (ImageView) screen.findViewById(id);
		// A switch is on when its background was created from the switch_on drawable.
		return shadowOf(iv.getBackground()).getCreatedFromResId() == R.drawable.switch_on;
	}

	private static void waitOff(final android.app.Activity screen, final int id) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !isOn(screen, id);
			}
		});
	}

	private static void waitOn(final android.app.Activity screen, final int id) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return isOn(screen, id);
			}
		});
	}

	/** A pass-through message as the push server would send it, handed on by the push stand-in. */
	private void push(String msg, String type, String id, String title) throws Exception {
		// Each value is URL-encoded except type, which is passed as is so malformed types can be
		// tested.
		String payload = "msg=" + URLEncoder.encode(msg, "UTF-8") + "&type=" + type + "&id=" + URLEncoder.encode(id, "UTF-8")
				+ "&title=" + URLEncoder.encode(title, "UTF-8");
		// Task and message ids include the type so each delivery is distinct.
		PushManager.getInstance().deliverMessage(app, "task-" + type, "msg-" + type, payload.getBytes("UTF-8"));
		AppRun.idleFor(100);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> out = new ArrayList<Intent>();
		// The shadow returns every broadcast the app has sent so far, in order, and this keeps the
		// ones with a matching action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	private boolean hasBroadcast(String action) {
		return !broadcasts(action).isEmpty();
	}

	/**
	 * Returns the report for this test's crash message, or null while none has arrived.
	 */
	private static State.CrashReport crashReport() {
		State st = State.get();
		synchronized (st) {
			for (State.CrashReport r : st.crashReports) {
				if (r.text.contains("settings-test crash")) {
					return r;
				}
			}
		}
		return null;
	}
}
