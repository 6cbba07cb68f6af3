/*
 * Tests the Found tab of MainActivity and the screens it leads to against the test backend:
 * circles, all and own circles, creating a circle, joining, the topic feed, recommended activities
 * and circle members. Each test seeds data through ThemeApi, TopicApi and State, logs in through
 * the login screen, then either opens the tab through foundTab or launches a screen with extras.
 * All waits go through AppRun on the main looper, because responses arrive on other threads. For
 * the album pick, MediaRows registers a provider under the media authority whose rows point at
 * JPEGs that picture() writes to storage.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.stub.ThemeApi;
import com.zenrerel.stub.TopicApi;
import com.zenrerel.taoren.bean.ComfrimBean;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** The Found tab: circles, creating a circle, joining, the topic feed, recommended activities, circle members. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

	@Before
	public void setUp() {
		AppRun.backend();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// Fetched once after destroy(), before any screen reads preferences; the instance is not
		// kept.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Binds LovesService with its real binder before any screen asks for it.
		AppRun.lovesService();
	}

	@Test
	public void circlesPageShowsCirclesAndLeadsToAllMineAndCreate() {
		ThemeApi.Theme circle = ThemeApi.addCircle(member("13700000101", "圈主甲"), "夜跑团", "每周三晚上一起跑", "", "1");
		String me = login("13700000102", "小发");
		MainActivity main = foundTab();
		ListView list = list(main, R.id.lv_item_loves);
		AppRun.waitForRows(list, 1);
		waitForText(main, "夜跑团");
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		assertTrue(texts.contains("周末去哪儿"));
		assertTrue(texts.contains("每周三晚上一起跑"));

		// the first random circle (right under the header) opens its circle
		FoundThemeBean.ThemeData first = (FoundThemeBean.ThemeData) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 0);
		Intent open = AppRun.nextIntent();
		assertEquals(NewLoveDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(first.id, open.getStringExtra("id"));
		assertEquals(first.title, open.getStringExtra("title"));

		main.findViewById(R.id.all_tv).performClick();
		Intent all = AppRun.nextIntent();
		assertEquals(NewFoundActivity.class.getName(), all.getComponent().getClassName());
		// The all-circles screen is launched from the captured intent. Each category list is found
		// by walking up from its heading text to the enclosing ListView.
		Activity found = AppRun.launch(NewFoundActivity.class, all);
		waitForText(found, "运动の圈子");
		ListView sports = (ListView) ancestor(AppRun.viewWithText(found.getWindow().getDecorView(), "运动の圈子"), ListView.class);
		AppRun.waitForRows(sports, 1);
		assertTrue(themeIds(sports).contains(circle.id));
		// 1 + index because that list has one header ahead of its circle rows.
		sports.performItemClick(null, 1 + themeIds(sports).indexOf(circle.id), 0);
		assertEquals(circle.id, AppRun.nextIntent().getStringExtra("id"));

		main.findViewById(R.id.my_tv).performClick();
		Intent mine = AppRun.nextIntent();
		assertEquals(MyLovesListActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(me, mine.getStringExtra("uid"));
		// The default of false makes a missing isSelf extra fail.
		assertTrue(mine.getBooleanExtra("isSelf", false));

		main.findViewById(R.id.creat_tv).performClick();
		Intent create = AppRun.nextIntent();
		assertEquals(ApplyTheme.class.getName(), create.getComponent().getClassName());
		// The default of 0 makes a missing lvid extra fail.
		assertEquals(1, create.getIntExtra("lvid", 0));
	}

	@Test
	public void circlesPageWithoutBannersKeepsItsHeaderAndRowIndex() {
		ThemeApi.addCircle(member("13700000111", "圈主乙"), "读书会", "每月读一本", "", "2");
		// The removed banner array is kept so that finally restores the shared seed for later
		// tests, even when an assertion fails.
		JsonArray banners = State.get().seed("found").getAsJsonObject().remove("main_ads").getAsJsonArray();
		try {
			login("13700000112", "小乙");
			MainActivity main = foundTab();
			ListView list = list(main, R.id.lv_item_loves);
			AppRun.waitForRows(list, 1);
			// Without banners the list still has exactly one header, so circle rows still start at
			// position 1.
			assertEquals(1, list.getHeaderViewsCount());
			assertNotNull(AppRun.viewWithText(main.getWindow().getDecorView(), "全部"));
			FoundThemeBean.ThemeData first = (FoundThemeBean.ThemeData) list.getItemAtPosition(1);
			list.performItemClick(null, 1, 0);
			assertEquals(first.id, AppRun.nextIntent().getStringExtra("id"));
		} finally {
			State.get().seed("found").getAsJsonObject().add("main_ads", banners);
		}
	}

	@Test
	public void circleWithOneTopicShowsThatTopicsThumbnail() {
		State.Member owner = member("13700000121", "圈主丁");
		ThemeApi.Theme circle = ThemeApi.addCircle(owner, "晨练团", "每天早上六点", "", "1");
		TopicApi.addTopic(owner, circle.id, "第一次晨练");
		login("13700000122", "小戊");
		MainActivity main = foundTab();
		ListView list = list(main, R.id.lv_item_loves);
		AppRun.waitForRows(list, 1);
		waitForText(main, "#晨练团");
		// The row's position is the header count plus the circle's index among circle rows. One
		// topic shows the first thumbnail and hides the other two.
		View item = row(list, list.getHeaderViewsCount() + themeIds(list).indexOf(circle.id));
		assertEquals(View.VISIBLE, item.findViewById(R.id.fd_lv_theitem_thumb1).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.fd_lv_theitem_thumb2).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.fd_lv_theitem_thumb3).getVisibility());
	}

	@Test
	public void applyingForACircleBindsThePhoneUploadsTheCoverAndListsTheCircle() throws Exception {
		String me = login("13700000201", "阿申");
		// State is changed under its own lock, because the backend answers requests on other
		// threads. An empty mobile makes the apply screen show the bind-phone condition.
		synchronized (State.get()) {
			// an account without a phone number (as a third-party login leaves it)
			State.get().member(me).mobile = "";
		}
		final ApplyTheme apply = AppRun.launch(ApplyTheme.class, new Intent().putExtra("lvid", 1));
		final TextView phoneCondition = (TextView) apply.findViewById(R.id.cf_2);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "需要绑定手机号".equals(phoneCondition.getText().toString());
			}
		});
		assertEquals(View.VISIBLE, apply.findViewById(R.id.verify_phone).getVisibility());
		apply.findViewById(R.id.submit_btn).performClick();
		// With a condition unmet, submit shows its toast at once.
		assertEquals("创建需要满足所有条件，点击红叉刷新验证!", ShadowToast.getTextOfLatestToast());

		apply.findViewById(R.id.verify_phone).performClick();
		android.app.Dialog verify = ShadowDialog.getLatestDialog();
		((EditText) verify.findViewById(R.id.phone_num_et)).setText("13700000202");
		// Cleared before each step so that AppRun.toast() waits for that step's own toast.
		ShadowToast.reset();
		verify.findViewById(R.id.phone_num_btn).performClick();
		assertEquals("验证码已成功发送至您的手机", AppRun.toast());
		// The code the backend issued for that number.
		String code = BackendServer.smsCode("13700000202");
		ShadowToast.reset();
		((EditText) verify.findViewById(R.id.auth_code_et)).setText(code.equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.positiveButton).performClick();
		assertEquals("手机验证码错误", AppRun.toast());
		ShadowToast.reset();
		((EditText) verify.findViewById(R.id.auth_code_et)).setText(code);
		verify.findViewById(R.id.positiveButton).performClick();
		assertEquals("恭喜，绑定手机成功!", AppRun.toast());
		assertEquals(View.GONE, apply.findViewById(R.id.verify_phone).getVisibility());
		synchronized (State.get()) {
			assertEquals("13700000202", State.get().member(me).mobile);
		}

		apply.findViewById(R.id.submit_btn).performClick();
		// The checks come in order: an empty name is reported first, and after name and
		// description are filled, the missing picture is reported.
		assertEquals("圈子名称不能空", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.et_1)).setText("城市骑行");
		((EditText) apply.findViewById(R.id.et_2)).setText("周末骑车逛城市");
		apply.findViewById(R.id.submit_btn).performClick();
		assertEquals("圈子图片不能空", ShadowToast.getTextOfLatestToast());

		// the cover from the album
		apply.findViewById(R.id.img_v_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn).performClick();
		// The album choice starts an ACTION_PICK for a result. The result is then fed back with a
		// MediaRows URI whose _data row holds the JPEG's path.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaRows.add(picture("cover.jpg"))));
		// The delete button showing means the cover was accepted.
		assertEquals(View.VISIBLE, apply.findViewById(R.id.del_btn).getVisibility());

		ShadowToast.reset();
		apply.findViewById(R.id.submit_btn).performClick();
		assertEquals("恭喜!您的申请已提交", AppRun.toast());
		assertTrue(apply.isFinishing());

		// the new circle is the member's own and lists
		MyLovesListActivity mine = AppRun.launch(MyLovesListActivity.class,
				new Intent().putExtra("uid", me).putExtra("isSelf", true));
		ListView list = list(mine, R.id.lv_item_loves);
		AppRun.waitForRows(list, 1);
		// The member's own list has no header, so the new circle is at position 0.
		FoundThemeBean.ThemeData row = (FoundThemeBean.ThemeData) list.getItemAtPosition(0);
		assertEquals("城市骑行", row.title);
		ThemeApi.Theme circle = ThemeApi.theme(row.id);
		assertEquals("周末骑车逛城市", circle.tdesc);
		// The stored file key is the last path segment of the circle's picture URL, e.g. a URL
		// ending in /abc.jpg gives abc.jpg.
		String key = circle.picture.substring(circle.picture.lastIndexOf('/') + 1);
		synchronized (State.get()) {
			assertNotNull(State.get().files.get(key));
		}
	}

	@Test
	public void joiningAndQuittingACircleChangesItsMembersAndLabel() {
		ThemeApi.Theme circle = ThemeApi.addCircle(member("13700000301", "圈主丙"), "咖啡馆", "城里的好咖啡", "", "2");
		String me = login("13700000302", "小丙");
		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", circle.id).putExtra("title", circle.title));
		// (1) is the owner alone. Joining makes it (2) and changes the label; quitting brings back
		// (1) and the first label.
		waitForText(detail, "(1)");
		TextView label = (TextView) detail.findViewById(R.id.love_detail_like_tv);
		assertEquals("关注", label.getText().toString());

		detail.findViewById(R.id.love_detail_like_iv).performClick();
		assertEquals("加入成功", AppRun.toast());
		waitForText(detail, "(2)");
		assertEquals("取消", label.getText().toString());
		// Membership is read straight from the backend's circle object.
		assertTrue(circle.members.contains(me));

		ShadowToast.reset();
		detail.findViewById(R.id.love_detail_like_iv).performClick();
		assertEquals("已退出", AppRun.toast());
		waitForText(detail, "(1)");
		assertEquals("关注", label.getText().toString());
		assertFalse(circle.members.contains(me));
	}

	@Test
	public void feedListsTopicsNewestFirstAndPagesOn() {
		State.Member other = member("13700000401", "路人甲");
		// 26 topics against a first page of 25 leave exactly one for the second page.
		for (int i = 1; i <= 26; i++) {
			TopicApi.addTopic(other, "96", "路人的第" + i + "条");
		}
		login("13700000402", "小丁");
		MainActivity main = foundTab();
		main.findViewById(R.id.found_tab_love).performClick();
		ListView list = feed(main);
		AppRun.waitForRows(list, 25);
		assertEquals(25, rows(list));
		assertEquals("路人的第26条", ((SquareItem) list.getItemAtPosition(1)).getContent());
		assertEquals("路人的第25条", ((SquareItem) list.getItemAtPosition(2)).getContent());

		// scrolled to the end, the next page follows (frames only as the clock runs: the
		// "back to top" button's endless bounce would otherwise never let the looper idle)
		ShadowChoreographer.setPaused(true);
		list.setSelection(list.getCount() - 2);
		AppRun.idleFor(100);
		((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		final ListView feed = list;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With the choreographer paused, frames and posted work only move as the clock
				// runs, so each poll advances it 20 ms.
				AppRun.idleFor(20);
				return rows(feed) >= 26;
			}
		});
		// Ids are compared as numbers from position 1 to the last row; each must exceed the next,
		// so the second page keeps the newest-first order with no repeats.
		for (int i = 1; i < rows(list); i++) {
			int newer = Integer.parseInt(((SquareItem) list.getItemAtPosition(i)).getId());
			int older = Integer.parseInt(((SquareItem) list.getItemAtPosition(i + 1)).getId());
			assertTrue(newer > older);
		}
	}

	@Test
	public void feedRowLikesSharesDeletesAndOpens() {
		State.Member other = member("13700000501", "路人乙");
		TopicApi.Topic theirs = TopicApi.addTopic(other, "96", "乙的早餐");
		String me = login("13700000502", "小戊");
		// Added after the other topic, so it is the newest and sits at position 1.
		TopicApi.Topic mine = TopicApi.addTopic(State.get().member(me), "96", "戊的午饭");
		MainActivity main = foundTab();
		main.findViewById(R.id.found_tab_love).performClick();
		ListView list = feed(main);
		AppRun.waitForRows(list, 2);
		assertEquals(mine.id, ((SquareItem) list.getItemAtPosition(1)).getId());
		assertEquals(theirs.id, ((SquareItem) list.getItemAtPosition(2)).getId());

		// like their topic
		View row = row(list, 2);
		row.findViewById(R.id.like_num_ll).performClick();
		final TextView likes = (TextView) row.findViewById(R.id.like_num_tv);
		// The row's count reading 1 shows the like has come back; the backend check then confirms
		// it was recorded for this member.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(likes.getText().toString());
			}
		});
		assertTrue(theirs.likedBy(me));

		// share it: the share panel opens
		row.findViewById(R.id.more_operation_iv).performClick();
		// The more menu opens a dialog; choosing share opens the share panel, recognised by one of
		// its target labels and then dismissed.
		AppRun.clickInDialog("分享");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈") != null;
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// open the author and the topic
		row.findViewById(R.id.head_iv).performClick();
		Intent author = AppRun.nextIntent();
		assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(other.uid, author.getStringExtra("uid"));
		// A tap on the row itself opens the topic, while the head image opens its author.
		row.performClick();
		Intent topic = AppRun.nextIntent();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(theirs.id, topic.getStringExtra("tid"));

		// delete my own
		View own = row(list, 1);
		own.findViewById(R.id.more_operation_iv).performClick();
		// Delete asks for confirmation in a second dialog before the request goes out.
		AppRun.clickInDialog("删除");
		AppRun.clickInDialog("确定");
		assertEquals("话题删除成功", AppRun.toast());
		assertNull(TopicApi.topic(mine.id));
		// Once the topic is removed, their topic moves up to position 1.
		assertEquals(theirs.id, ((SquareItem) list.getItemAtPosition(1)).getId());
	}

	@Test
	public void recommendedActivitiesOpenTheRunningOneOnly() {
		login("13700000601", "小己");
		MainActivity main = foundTab();
		main.findViewById(R.id.found_tab_activities).performClick();
		// Idled so the activities page can build its list before it is looked up.
		AppRun.idleFor(100);
		ListView list = list(main, R.id.fd_comfirm_vw);
		AppRun.waitForRows(list, 2);
		// This list has no header, so the running activity is at position 0.
		ComfrimBean.ComfrimData running = (ComfrimBean.ComfrimData) list.getItemAtPosition(0);
		assertEquals("周末去哪儿", running.title);
		list.performItemClick(null, 0, 0);
		Intent open = AppRun.nextIntent();
		assertEquals(HDDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("201", open.getStringExtra("id"));
		assertEquals("周末去哪儿", open.getStringExtra("title"));

		list.performItemClick(null, 1, 0);
		// The ended activity shows its toast at once, and nothing is started.
		assertEquals("该活动已结束！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void circleMembersListShowsWhoJoined() {
		ThemeApi.Theme circle = ThemeApi.addCircle(member("13700000701", "圈主庚"), "登山队", "周末爬山", "", "1");
		ThemeApi.addMember(circle, member("13700000702", "山友一"));
		ThemeApi.addMember(circle, member("13700000703", "山友二"));
		login("13700000704", "小庚");
		LoversActivity lovers = AppRun.launch(LoversActivity.class, new Intent().putExtra("id", circle.id));
		ListView list = (ListView) lovers.findViewById(R.id.lv);
		AppRun.waitForRows(list, 3);
		List<String> texts = AppRun.texts(lovers.getWindow().getDecorView());
		assertTrue(texts.contains("圈子成员"));
		assertEquals(3, rows(list));
		// Members appear in reverse order of joining: the second added, then the first, then the
		// owner, who joined with the circle's creation.
		assertTrue(texts.indexOf("山友二") < texts.indexOf("山友一"));
		assertTrue(texts.indexOf("山友一") < texts.indexOf("圈主庚"));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The device's media store as an album hands a picture on: content://media/external/images/media/N
	 * with the file's path in its _data column.
	 */
	static class MediaRows extends ContentProvider {
		/**
		 * The row ids are 1-based positions in this list, shared by every instance of the
		 * provider.
		 */
		private static final List<String> paths = new java.util.ArrayList<String>();

		/**
		 * The application the provider was last registered for. Robolectric makes a new
		 * application for each test, so the first add in each test registers the provider again.
		 */
		private static Object registeredFor;

		static Uri add(File file) {
			if (registeredFor != RuntimeEnvironment.getApplication()) {
				Robolectric.buildContentProvider(MediaRows.class).create("media");
				registeredFor = RuntimeEnvironment.getApplication();
			}
			paths.add(file.getAbsolutePath());
			// The first picture added gives .../media/1, which query then reads back as
			// paths.get(0).
			return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + paths.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Always answers with exactly the _id and _data columns, whatever projection is asked
			// for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			int id = Integer.parseInt(uri.getLastPathSegment());
			cursor.addRow(new Object[] { id, paths.get(id - 1) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void unlikingShowsTheLowerCountWhenMyLikeIsNotAmongTheNewest() {
		State.Member other = member("13700000511", "路人丙");
		TopicApi.Topic theirs = TopicApi.addTopic(other, "96", "丙的晚饭");
		String me = login("13700000512", "小己");
		// My like is added first, so six newer likes follow it and the count shows 7.
		TopicApi.addLike(State.get().member(me), theirs);
		for (int i = 1; i <= 6; i++) {
			// The mobiles run 13700000521 to 13700000526.
			TopicApi.addLike(member("1370000052" + i, "赞友" + i), theirs);
		}
		MainActivity main = foundTab();
		main.findViewById(R.id.found_tab_love).performClick();
		ListView list = feed(main);
		AppRun.waitForRows(list, 1);
		View row = row(list, 1);
		final TextView likes = (TextView) row.findViewById(R.id.like_num_tv);
		assertEquals("7", likes.getText().toString());
		row.findViewById(R.id.like_num_ll).performClick();
		// Waits for the backend to drop my like, then idles so the row's count text can change to
		// 6.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !theirs.likedBy(me);
			}
		});
		AppRun.idleFor(100);
		assertEquals("6", likes.getText().toString());
	}

	private static State.Member member(String mobile, String nickname) {
		return State.get().member(BackendServer.createMember(mobile, "pw", nickname));
	}

	/** logs in through the phone login; returns the uid */
	private static String login(String mobile, String nickname) {
		AppRun.logInAs(mobile, "pw", nickname);
		// The uid comes from the login prefs that logInAs leaves.
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getString("SP_LOGIN_USERINFO_FOR_UID", "");
	}

	private static MainActivity foundTab() {
		// MainActivity opens on the tab that App's current index names, so the index is set before
		// launch; a null intent makes AppRun build a plain one.
		App.getInstance().setCurr_index(0);
		return AppRun.launch(MainActivity.class, null);
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** the feed page's list (its header is the "post" row) */
	private static ListView feed(MainActivity main) {
		// Idled so the feed page is built; the list is then found by walking up from its header's
		// text.
		AppRun.idleFor(100);
		View header = AppRun.viewWithText(main.getWindow().getDecorView(), "分享身边的新鲜事…");
		return (ListView) ancestor(header, ListView.class);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** the on-screen view of the list position, scrolled to */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		AppRun.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> themeIds(ListView list) {
		List<String> ids = new java.util.ArrayList<String>();
		// Only the circle rows, between the header and footer views, are read as ThemeData.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((FoundThemeBean.ThemeData) list.getItemAtPosition(i)).id);
		}
		return ids;
	}

	private static View ancestor(View view, Class<?> type) {
		ViewParent p = view.getParent();
		// Returns null when no ancestor is of the given type.
		while (p != null && !type.isInstance(p)) {
			p = p.getParent();
		}
		return (View) p;
	}

	private static void waitForText(final Activity activity, final String text) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** a small JPEG on the device's storage */
	static File picture(String name) throws Exception {
		// A 64 by 48 bitmap saved as JPEG at quality 90 under the app's external files directory,
		// a path that MediaRows can then serve.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
