package com.zenrerel.taoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrerel.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs screens the way the app joins them: the backend stand-in, started intents, waits on the main looper. */
public final class AppRun {

	private AppRun() {
	}

	public static void backend() {
		BackendServer.start();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		return start(cls, intent);
	}

	/**
	 * Creates and resumes the activity in touch mode, as on a phone held in the hand (Robolectric's windows start
	 * out of it, and a list then keeps its selected row in place when a header view comes in above it).
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that the app started last, created and resumed; null when none was started. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts an activity (requests answer on other threads) and returns its intent. */
	public static Intent nextIntent() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the main looper's clock run on. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds (requests answer on other threads); bounded. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in 10 s");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static android.widget.Toast lastToast;

	/** Waits until a toast that no earlier call returned shows, and returns its text. */
	public static String toast() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast;
			}
		});
		lastToast = ShadowToast.getLatestToast();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the first visible view under root whose text is this one (dialog buttons built in code). */
	public static void clickText(View root, String text) {
		View v = viewWithText(root, text);
		if (v == null) {
			throw new AssertionError("no view with text " + text);
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in through the login screen (mobile and password), then waits until the IM login and the
	 * level the app fetches after it are through. Returns the uid; the started activities are cleared.
	 * An earlier user is logged out of the IM first, as logging out in the settings does.
	 */
	public static String logIn(String mobile, String password) {
		com.easemob.chat.EMChatManager.getInstance().logout(null);
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		((android.widget.EditText) login.findViewById(R.id.mobileEt)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.passwordEt)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
		Intent main = nextIntent();
		if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("login led to " + main.getComponent());
		}
		final com.zenrerel.utils.PreferenceUtil prefs = com.zenrerel.utils.PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		final String uid = prefs.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		final String lv = com.zenrerel.stub.State.get().member(uid).lv;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return com.easemob.chat.EMChatManager.getInstance().isLoggedIn() && uid.equals(App.getInstance().getUserName())
						&& lv.equals(prefs.getString("SP_LOGIN_USERINFO_FOR_LV", ""));
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return uid;
	}

	/** Idles until the view shows this text somewhere (visible text views). */
	public static void waitForText(final View root, final String text) {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(root).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown in 10 s; shown: " + texts(root));
		}
	}

	/**
	 * Binding to the service class answers with the service's own binder, as Android does
	 * (Robolectric otherwise connects with a null binder). Returns the service.
	 */
	public static android.app.Service bindsService(Class<? extends android.app.Service> cls) {
		android.app.Service service = Robolectric.buildService(cls).create().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(intent));
		return service;
	}

	// ---------------------------------------------------------------- square, services and orders

	/**
	 * Logs in through the phone login screen (the member must exist) and starts the MainActivity that
	 * the login opens, on the tab App.curr_index names.
	 */
	public static MainActivity logInToMain(String mobile, String password) {
		logIn(mobile, password);
		return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * What a login leaves behind, for a member who logs in another way (a third-party account): the
	 * session cookie and the login prefs.
	 */
	public static void signIn(com.zenrerel.stub.State.Member m) {
		String session;
		synchronized (com.zenrerel.stub.State.get()) {
			session = com.zenrerel.stub.State.get().newSession(m);
		}
		com.zenrerel.utils.Utils.saveCookie(RuntimeEnvironment.getApplication(), new org.apache.http.Header[] {
				new org.apache.http.message.BasicHeader("Set-Cookie", "PHPSESSID=" + session + "; Path=/") });
		com.zenrerel.utils.Utils.saveLoginSuccessUserInfo(RuntimeEnvironment.getApplication(), m.nickname, m.uid, m.face);
		com.zenrerel.utils.PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveString("SP_LOGIN_USERINFO_FOR_LV", m.lv);
	}

	/** The first view under root whose text is exactly this, or null. */
	public static TextView textView(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = textView(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog shown last (its window's views), or null. */
	public static View dialogView() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null ? null : d.getWindow().getDecorView();
	}


	/**
	 * Makes bindService(LovesService) answer the way Android does: the service is created once for
	 * this test's application and every bind gets its binder. Returns the service.
	 */
	public static LovesService lovesService() {
		return (LovesService) bindsService(LovesService.class);
	}

	/** Logs in with the phone login screen as a member made for the test; returns an intent for MainActivity. */
	public static Intent logInAs(String mobile, String password, String nickname) {
		BackendServer.createMember(mobile, password, nickname);
		logIn(mobile, password);
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	/** Waits until the list shows at least this many rows of its own (headers and footers not counted). */
	public static void waitForRows(final android.widget.ListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
	}

	/** Waits until the screen's load-failure view, whose tap retries, is shown. */
	public static void waitForRetry(final Activity screen) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.ll_load_fail).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The first visible view under root showing exactly this text, or null. */
	public static View viewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = viewWithText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the button of the dialog shown last that reads this text. */
	public static void clickInDialog(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View button = viewWithText(dialog.getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(dialog.getWindow().getDecorView()));
		}
		button.performClick();
	}
}
