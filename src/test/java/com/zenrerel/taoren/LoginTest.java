/*
 * Drives the splash and login screens under Robolectric against the test backend, and checks which
 * activity each path starts and with which extras. Before each test, setUp resets the backend,
 * logs the IM client out and rebuilds the preference singleton, so saved-login keys from one test
 * never reach the next. Tests that end in a login wait for the IM login and the saved HX password
 * before they return, because the next setUp logs out. The logIn helper fills both fields and
 * clicks the button, so each call is one full submit.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Start and log in: the splash screen's routes, the phone login, the third-party logins, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Taken again in setUp after destroy(), so it is always the instance tied to the current
	 * test's application.
	 */
	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		AppRun.backend();
		// Drops any IM session an earlier test left behind, so a later isLoggedIn check only sees
		// a login made in this test.
		EMChatManager.getInstance().logout(null);
		// the app's preference singleton outlives Robolectric's fresh application between tests
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashLeadsToLoginWithoutSavedLogin() {
		// Launched with no intent, so there is no deep link to carry.
		AppRun.launch(SplashScreen.class, null);
		AppRun.idleFor(3500);
		Intent next = AppRun.nextIntent();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// With no deep link the tid extra is still present, as an empty string rather than
		// missing.
		assertEquals("", next.getStringExtra("tid"));
	}

	@Test
	public void splashWithSavedLoginOpensMainAndLogsInToIm() {
		// These three keys are what the splash screen takes as a saved login, and the uid is also
		// the IM user name that is checked below.
		prefs.saveString("SP_LOGIN_USERINFO_FOR_UID", "42");
		prefs.saveString("SP_LOGIN_USERINFO_FOR_NICKNAME", "阿明");
		prefs.saveString("SP_LOGIN_USERINFO_FOR_HXPWD", "hx-secret");
		AppRun.launch(SplashScreen.class, null);
		AppRun.idleFor(3500);
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		// The IM login completes after MainActivity has started, so the test polls until the app
		// reports 42 as its user name before it checks isLoggedIn.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "42".equals(App.getInstance().getUserName());
			}
		});
		assertTrue(EMChatManager.getInstance().isLoggedIn());
	}

	@Test
	public void deepLinkLeadsToItsDetailScreenAfterLogin() {
		BackendServer.createMember("13800000002", "pass22", "小红");
		// Each row gives the deep link's type value, the detail screen it must open, and the extra
		// that carries the tid there. Type 1 goes to ActDetailActivity under id, and type 2 goes
		// to TopicDetailActivity under tid.
		String[][] links = { { "1", ActDetailActivity.class.getName(), "id" }, { "2", TopicDetailActivity.class.getName(), "tid" } };
		for (String[] link : links) {
			// Clearing the saved HX password and logging out starts each pass logged out, so the
			// wait at the end of the loop can only pass on this pass's own login.
			prefs.saveString("SP_LOGIN_USERINFO_FOR_HXPWD", "");
			EMChatManager.getInstance().logout(null);
			// tid=77 must travel from the splash to the login intent and then to the detail
			// intent, and type picks the row's detail screen.
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("taoren://open?tid=77&type=" + link[0]));
			AppRun.launch(SplashScreen.class, view);
			AppRun.idleFor(3500);
			Intent toLogin = AppRun.nextIntent();
			assertEquals("77", toLogin.getStringExtra("tid"));
			LoginActivity login = AppRun.launch(LoginActivity.class, toLogin);
			logIn(login, "13800000002", "pass22");
			Intent detail = AppRun.nextIntent();
			assertEquals(link[1], detail.getComponent().getClassName());
			assertEquals("77", detail.getStringExtra(link[2]));
			// Read with a default of 0, so a missing mfrom extra fails the check for 1.
			assertEquals(1, detail.getIntExtra("mfrom", 0));
			// the IM login that follows must land before the next pass (or test) logs out
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return EMChatManager.getInstance().isLoggedIn() && !"".equals(prefs.getString("SP_LOGIN_USERINFO_FOR_HXPWD", ""));
				}
			});
		}
	}

	@Test
	public void phoneLoginChecksFieldsAndPasswordThenOpensMain() {
		BackendServer.createMember("13800000001", "right-pw", "小明");
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		// An empty password must be refused with a toast.
		logIn(login, "13800000001", "");
		assertEquals("手机号或密码不能为空", AppRun.toast());
		// The reset makes the next toast check see the new toast and not this one.
		ShadowToast.reset();
		logIn(login, "13800000001", "wrong-pw");
		assertEquals("密码错误", AppRun.toast());
		// Neither refused login may start an activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, "13800000001", "right-pw");
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		// A good login both starts MainActivity and finishes the login screen.
		assertTrue(login.isFinishing());
		assertEquals("小明", prefs.getString("SP_LOGIN_USERINFO_FOR_NICKNAME", ""));
		// The backend assigns the uid, so only its presence is checked.
		final String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		assertFalse(uid.isEmpty());
		// Waits for the IM login that follows, so that the next test's logout in setUp does not
		// overlap it.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().isLoggedIn() && !"".equals(prefs.getString("SP_LOGIN_USERINFO_FOR_HXPWD", ""));
			}
		});
	}

	@Test
	public void thirdPartyLoginsStayOnTheLoginScreen() {
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		// Each of the three third-party buttons must end in its own failure toast, and none may
		// start an activity or finish the screen.
		login.findViewById(R.id.login_as_qq_ll).performClick();
		assertEquals("你似乎没有安装QQ呃~", AppRun.toast());
		ShadowToast.reset();
		login.findViewById(R.id.login_as_wechat_ll).performClick();
		assertEquals("您还未安装微信", AppRun.toast());
		ShadowToast.reset();
		login.findViewById(R.id.login_as_sina_ll).performClick();
		assertEquals("授权未成功。。", AppRun.toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void agreementLinkOpensWebView() {
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		// The agreement link must start WebViewAct with the title extra, and the launched page
		// must show that title text.
		login.findViewById(R.id.userAgreement_tv).performClick();
		Intent web = AppRun.nextIntent();
		assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
		assertEquals("用户协议", web.getStringExtra("title"));
		WebViewAct page = (WebViewAct) AppRun.launch(WebViewAct.class, web);
		assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("用户协议"));
	}

	/**
	 * Sets both fields before clicking, so an empty string here exercises the empty-field check.
	 */
	private static void logIn(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.mobileEt)).setText(mobile);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}
}
