/*
 * Robolectric tests for shared helpers and one screen flow: an upload whose stored bytes are read
 * back from the file host, star-sign edges, relative time texts, and a pull gesture on the square
 * tab's list. The upload and list tests start the stub backend first and poll with AppRun.waitFor
 * until callbacks or asynchronous loads land. The star-sign and time tests are plain calls on
 * Utils.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The shared rules that screens rest on: the picture upload, star signs and "how long ago" texts,
 * and the pull-to-refresh list as the Square tab uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void uploadStoresTheFileThatTheFileHostThenServes() throws Exception {
		AppRun.backend();
		Context context = RuntimeEnvironment.getApplication();
		File picture = File.createTempFile("face", ".jpg");
		byte[] bytes = "not really a jpeg, but bytes all the same".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		// The listener is an anonymous class, so its results go through final arrays: done[0]
		// marks that the callback ran at all, and done[1] holds whether it reported success.
		final String[] key = new String[1];
		final boolean[] done = new boolean[2];
		Utils.doUpload(context, Uri.fromFile(picture), picture.getPath(), Conf.getToken(), new Utils.OnUploadListener() {
			public void OnUploadListener(boolean isUploadSuccess, String uploadKey) {
				done[0] = true;
				done[1] = isUploadSuccess;
				key[0] = uploadKey;
			}
		});
		// doUpload answers on its own schedule, and polling on done[0] keeps the assertions below
		// from reading the arrays before the listener has filled them.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertTrue(done[1]);
		assertTrue(key[0].endsWith(".jpg"));
		// The returned key is fetched from the file host, and the loop copies until read returns
		// -1, so the whole served body is compared byte for byte with what was written.
		InputStream in = new URL("http://file.app.example/" + key[0]).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			served.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(bytes, served.toByteArray());
	}

	@Test
	public void starSignChangesOnItsEdgeDay() {
		// Each pair sits one day either side of a sign's boundary, built at noon by seconds so the
		// check rests on the date alone.
		assertEquals("摩羯座", Utils.getConstellation(seconds(1990, 1, 19)));
		assertEquals("水瓶座", Utils.getConstellation(seconds(1990, 1, 20)));
		assertEquals("射手座", Utils.getConstellation(seconds(1990, 12, 21)));
		assertEquals("摩羯座", Utils.getConstellation(seconds(1990, 12, 22)));
	}

	@Test
	public void timeAgoTakesSecondsOrDates() {
		long now = System.currentTimeMillis() / 1000;
		// The inputs are 5, 185 and 172805 seconds ago, and the extra five seconds keep each one
		// past its round mark. A date-time string comes back as its date part, and "0" gives an
		// empty string.
		assertEquals("刚刚", Utils.calculateBeforeDay(String.valueOf(now - 5)));
		assertEquals("3分钟前", Utils.calculateBeforeDay(String.valueOf(now - 3 * 60 - 5)));
		assertEquals("2天前", Utils.calculateBeforeDay(String.valueOf(now - 2 * 86400 - 5)));
		assertEquals("2015-03-08", Utils.calculateBeforeDay("2015-03-08 10:00:00"));
		assertEquals("", Utils.calculateBeforeDay("0"));
	}

	@Test
	public void squareTabListPullsToRefresh() {
		AppRun.backend();
		// Clearing the preferences first means the login below starts with no saved member.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		BackendServer.createMember("13700000001", "pw-1", "小广");
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		((EditText) login.findViewById(R.id.mobileEt)).setText("13700000001");
		((EditText) login.findViewById(R.id.passwordEt)).setText("pw-1");
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = (MainActivity) AppRun.launch(MainActivity.class, AppRun.nextIntent());
		// the login goes on to the IM login; let it finish here rather than in a later test
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().isLoggedIn();
			}
		});
		main.findViewById(R.id.main_tab_square).performClick();
		AppRun.idleFor(100);
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_item_loves);
		// the tab's first load has answered
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(list).contains("下拉可以刷新") && list.getScrollY() == 0;
			}
		});

		// Twelve moves 10 ms apart, each 40 px lower than the down at y 50, pull the finger 480 px
		// in all. The release below lands at that same final point, y 530.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = 50;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		}
		assertTrue(list.getScrollY() < 0);
		assertTrue(AppRun.texts(list).contains("松开后刷新"));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 480, 0));
		// released: the header stays out while the screen reloads its list
		assertTrue(AppRun.texts(list).contains("正在加载..."));
		assertTrue(list.getScrollY() < 0);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getScrollY() == 0;
			}
		});
		assertTrue(AppRun.texts(list).contains("下拉可以刷新"));
	}

	/**
	 * Calendar months count from zero, hence month - 1. clear() zeroes the other fields so the
	 * result is whole seconds, and noon stays on the same date under any zone offset smaller than
	 * twelve hours.
	 */
	private static long seconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 12, 0);
		return c.getTimeInMillis() / 1000;
	}
}
