/*
 * Tests the circle detail screen (NewLoveDetail) and the activity detail screen (HDDetailActivity)
 * against the test backend. Each test seeds members, circles, topics and likes through the stub
 * APIs, logs in through the real login screen, and then launches a screen with an id and title
 * extra. Because requests answer on other threads, every check waits on the main looper through
 * AppRun: for shown text, row counts, toasts or started intents. Paging goes through the private
 * loadMore helpers, and every row count leaves out header and footer views.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.stub.ThemeApi;
import com.zenrerel.stub.TopicApi;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The detail screens of a circle (NewLoveDetail) and of an activity (HDDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class CircleDetailTest {

	/**
	 * Taken in setUp after destroy(); tests write flags such as isFirstIn into it before they
	 * launch a screen.
	 */
	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		// Started first, ahead of all the seeding and logins the tests do.
		AppRun.backend();
		// destroy() runs before getInstance, so prefs refers to the instance obtained after it and
		// not to the previous test's.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Makes bindService on LovesService answer with the service's own binder, which the
		// screens need; Robolectric alone would connect them with a null binder.
		AppRun.lovesService();
		// Robolectric leaves the main screens of earlier tests undestroyed; none is alive here
		MainActivity.bottomLL = null;
	}

	@Test
	public void circleDetailShowsItsHeaderAndTopicsAsListAndGridPageByPage() {
		// The owner plus one added member gives the header count (2). The 52 topics are two more
		// than the first page of 50. The topic under theme 96 must not show here, and the viewer
		// logs in without joining.
		State.Member owner = member("13600000101", "泳队队长");
		ThemeApi.Theme circle = ThemeApi.addCircle(owner, "游泳队", "每天早上六点下水", "", "1");
		ThemeApi.addMember(circle, member("13600000102", "泳友"));
		for (int i = 1; i <= 52; i++) {
			TopicApi.addTopic(owner, circle.id, "第" + i + "次训练");
		}
		TopicApi.addTopic(owner, "96", "不在圈子里的话题");
		login("13600000103", "看客");

		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", circle.id).putExtra("title", circle.title));
		// The count text appearing shows that the header has loaded; the label is still the
		// not-joined one because the viewer never joined.
		waitForText(detail, "(2)");
		List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(texts.contains("游泳队"));
		assertTrue(texts.contains("每天早上六点下水"));
		assertTrue(texts.contains("52个话题"));
		assertEquals("关注", ((TextView) detail.findViewById(R.id.love_detail_like_tv)).getText().toString());

		// as a list: 50 a page, newest first
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_item_loves)).getRefreshableView();
		// Position 0 is the list's header, so topic rows run from position 1: the first page puts
		// the 52nd topic there, newest first.
		AppRun.waitForRows(list, 50);
		assertEquals(50, rows(list));
		assertEquals("第52次训练", ((SquareItem) list.getItemAtPosition(1)).getContent());
		// Paging adds the last 2 rows, making 52; position 52 is then the 52nd row, the oldest
		// topic.
		loadMore(list, 52);
		assertEquals("第1次训练", ((SquareItem) list.getItemAtPosition(52)).getContent());

		// as a picture grid: 30 a page; a cell opens its topic
		detail.findViewById(R.id.rect_iv).performClick();
		// The same list under a final name so the anonymous Callable can read it; grid mode reuses
		// this ListView.
		final ListView grid = list;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// In grid mode a row's item is an ActivitiesDetailTopicPicture, so the item type
				// shows the switch is done, whatever the row count.
				return rows(grid) > 0 && grid.getItemAtPosition(1) instanceof ActivitiesDetailTopicPicture;
			}
		});
		// All 30 cells of the first grid page sit in one list row.
		assertEquals(1, rows(list));
		final GridView cells = (GridView) row(list, 1).findViewById(R.id.gridView);
		assertEquals(30, cells.getAdapter().getCount());
		ActivitiesDetailTopicPicture newest = (ActivitiesDetailTopicPicture) cells.getAdapter().getItem(0);
		// The cell is built straight from the adapter rather than found on screen; its image click
		// starts TopicDetailActivity with the topic id as tid.
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.img_iv).performClick();
		Intent open = AppRun.nextIntent();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newest.getId(), open.getStringExtra("tid"));
		// Paging the grid grows that one row's cells to all 52 topics rather than adding list
		// rows, so the wait watches the grid adapter's count.
		loadMore(list, new Callable<Boolean>() {
			public Boolean call() {
				return cells.getAdapter().getCount() == 52;
			}
		});
		assertEquals(1, rows(list));
	}

	@Test
	public void circleDetailLeadsToItsMembersPostsIntoTheCircleAndGoesBackToMain() {
		State.Member owner = member("13600000201", "棋社社长");
		ThemeApi.Theme circle = ThemeApi.addCircle(owner, "围棋社", "周末手谈", "", "4");
		login("13600000202", "棋友");
		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", circle.id).putExtra("title", circle.title));
		// (1) is the owner alone; the viewer has not joined.
		waitForText(detail, "(1)");

		detail.findViewById(R.id.ldur_all_user_tv).performClick();
		Intent members = AppRun.nextIntent();
		assertEquals(LoversActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(circle.id, members.getStringExtra("id"));

		// a long press writes a text-only topic into the circle, and opens nothing else
		longPress(detail.findViewById(R.id.release_in_btn));
		Intent write = AppRun.nextIntent();
		assertEquals(ReleaseActivity.class.getName(), write.getComponent().getClassName());
		// The post button's long press starts ReleaseActivity with the circle id as loveid.
		assertEquals(circle.id, write.getStringExtra("loveid"));
		// The default of true makes a missing hasPic extra fail this check.
		assertFalse(write.getBooleanExtra("hasPic", true));
		// The clock runs on 100 ms before checking, so that a second start fired later by the same
		// touch would be in the queue.
		AppRun.idleFor(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a tap picks pictures for the circle
		detail.findViewById(R.id.release_in_btn).performClick();
		Intent pick = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(circle.id, pick.getStringExtra("loveid"));
		// A plain tap starts the gallery picker instead, with the circle id and a gtype extra.
		assertEquals("tpost", pick.getStringExtra("gtype"));

		// opened from outside the app (no main screen alive), back leads to the main screen
		assertNull(MainActivity.bottomLL);
		detail.findViewById(R.id.backBtn).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void activityDetailListsItsTopicsSortsThemAndLetsMembersPost() {
		// the first-visit hint bounces forever; this member has seen it
		prefs.saveBoolean("isFirstIn", false);
		// Three topics in activity 201: the first gets two likes, the second one and the third
		// none. The hot order is therefore first, second, third, while the default order puts the
		// last added first.
		State.Member poster = member("13600000301", "周末达人");
		TopicApi.Topic quiet = TopicApi.addTopic(poster, "201", "去了郊外的湖边");
		TopicApi.Topic liked = TopicApi.addTopic(poster, "201", "城里新开的书店");
		TopicApi.addTopic(poster, "201", "在家看了一天书");
		TopicApi.addLike(member("13600000302", "点赞的人"), quiet);
		TopicApi.addLike(member("13600000303", "又一个点赞的人"), quiet);
		TopicApi.addLike(member("13600000304", "第三个点赞的人"), liked);
		String me = login("13600000305", "小周");

		HDDetailActivity detail = AppRun.launch(HDDetailActivity.class,
				new Intent().putExtra("id", "201").putExtra("title", "周末去哪儿"));
		// The join label showing is the cue that the activity header has loaded.
		waitForText(detail, "加入");
		TextView label = (TextView) detail.findViewById(R.id.love_detail_like_tv);
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("本周活动：分享你的周末去处，发话题时带上照片和位置。"));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_item_loves)).getRefreshableView();
		AppRun.waitForRows(list, 3);
		assertEquals("在家看了一天书", ((SquareItem) list.getItemAtPosition(1)).getContent());

		// the most liked first
		detail.findViewById(R.id.btn_hot).performClick();
		final ListView hot = list;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs all 3 rows back as well as the two-like topic at position 1, the
				// first row after the header.
				return rows(hot) >= 3 && "去了郊外的湖边".equals(((SquareItem) hot.getItemAtPosition(1)).getContent());
			}
		});

		// only members post into an activity
		detail.findViewById(R.id.release_in_btn).performClick();
		// Read at once with no wait, since the toast comes during the click itself; no activity
		// may start for a non-member.
		assertEquals("请先加入该活动！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final TextView count = (TextView) detail.findViewById(R.id.ldur_user_count_tv);
		final String before = count.getText().toString();
		// Cleared so that AppRun.toast() waits for the join toast and does not return the earlier
		// one.
		ShadowToast.reset();
		detail.findViewById(R.id.love_detail_like_iv).performClick();
		assertEquals("加入成功", AppRun.toast());
		// Joining is seen once the member count text differs from what it read before the tap.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(count.getText().toString());
			}
		});
		assertEquals("退出", label.getText().toString());
		// Checked on the backend's own record of activity 201.
		assertTrue(ThemeApi.theme("201").members.contains(me));
		// Now a member, the same tap starts the gallery picker for 201.
		detail.findViewById(R.id.release_in_btn).performClick();
		Intent pick = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("201", pick.getStringExtra("loveid"));
	}

	@Test
	public void activitySearchFindsMembersByNicknameAndListsTheirTopicsThere() {
		prefs.saveBoolean("isFirstIn", false);
		// Both members' nicknames contain the keyword, but only the first has a topic in 201, and
		// the test expects only that member as a result.
		State.Member found = member("13600000401", "爱爬山的阿光");
		TopicApi.addTopic(found, "201", "阿光周末去爬山");
		TopicApi.addTopic(found, "96", "阿光在别处的话题");
		member("13600000402", "不相干的阿光");
		login("13600000403", "找人的人");

		HDDetailActivity detail = AppRun.launch(HDDetailActivity.class,
				new Intent().putExtra("id", "201").putExtra("title", "周末去哪儿"));
		waitForText(detail, "加入");
		detail.findViewById(R.id.s_iv).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sbar_rl).getVisibility());
		// Searching with an empty box shows a toast at once.
		detail.findViewById(R.id.s_btn).performClick();
		assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.search_bar)).setText("阿光");
		detail.findViewById(R.id.s_btn).performClick();
		// The search list has no header, so its rows start at position 0.
		final ListView results = (ListView) detail.findViewById(R.id.s_ptrlv);
		AppRun.waitForRows(results, 1);
		assertEquals(1, rows(results));
		@SuppressWarnings("unchecked")
		Map<String, String> user = (Map<String, String>) results.getItemAtPosition(0);
		assertEquals("爱爬山的阿光", user.get("nickname"));

		// Clicking the user replaces the same list's items with that user's SquareItem topics. The
		// wait therefore checks the item type, expecting only the topic posted in 201.
		results.performItemClick(null, 0, 0);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null && rows(results) == 1
						&& results.getItemAtPosition(0) instanceof SquareItem;
			}
		});
		assertEquals("阿光周末去爬山", ((SquareItem) results.getItemAtPosition(0)).getContent());
	}

	@Test
	public void aCircleThatIsGoneOffersARetry() {
		login("13600000901", "看客");
		// No circle is seeded under id 9999, and the screen is expected to show its load-failure
		// view.
		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", "9999").putExtra("title", "已解散的圈子"));
		AppRun.waitForRetry(detail);
	}

	@Test
	public void aRefreshThatFillsAPageTurnsPagingBackOn() {
		State.Member owner = member("13600000911", "跑团团长");
		ThemeApi.Theme circle = ThemeApi.addCircle(owner, "跑团", "夜跑", "", "1");
		// 3 topics are too few to fill a page of 50. The 52 added afterwards make 55, so the
		// pull-down fetches a full page of 50 and paging then brings the last 5.
		for (int i = 1; i <= 3; i++) {
			TopicApi.addTopic(owner, circle.id, "第" + i + "次夜跑");
		}
		login("13600000912", "看客");
		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", circle.id).putExtra("title", circle.title));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_item_loves)).getRefreshableView();
		AppRun.waitForRows(list, 3);
		for (int i = 4; i <= 55; i++) {
			TopicApi.addTopic(owner, circle.id, "第" + i + "次夜跑");
		}
		SquareTest.pullDown((PullToRefreshListView) detail.findViewById(R.id.lv_item_loves));
		AppRun.waitForRows(list, 50);
		loadMore(list, 55);
		assertEquals("第1次夜跑", ((SquareItem) list.getItemAtPosition(55)).getContent());
	}

	@Test
	public void anActivityThatIsGoneOffersARetry() {
		prefs.saveBoolean("isFirstIn", false);
		login("13600000921", "看客");
		HDDetailActivity detail = AppRun.launch(HDDetailActivity.class,
				new Intent().putExtra("id", "9999").putExtra("title", "已结束的活动"));
		AppRun.waitForRetry(detail);
	}

	// ---------------------------------------------------------------- helpers

	private static State.Member member(String mobile, String nickname) {
		// Every member gets password pw; the uid that createMember returns looks up its State
		// record.
		return State.get().member(BackendServer.createMember(mobile, "pw", nickname));
	}

	private static String login(String mobile, String nickname) {
		// logInAs creates the member and then logs in; the uid is read from the login prefs that
		// login left behind.
		AppRun.logInAs(mobile, "pw", nickname);
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getString("SP_LOGIN_USERINFO_FOR_UID", "");
	}

	/** a finger held on the view past the long-press time, then lifted */
	private static void longPress(View view) {
		// Both events carry the same down time, so the UP ends the gesture that the DOWN began.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The clock runs 100 ms past the long-press timeout while the finger is down, so the
		// view's long-press callback fires before the UP.
		AppRun.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		AppRun.idleFor(100);
	}

	/** the on-screen view of the list position, scrolled to */
	private static View row(ListView list, int position) {
		// The position is scrolled into view first, because the ListView only holds child views
		// for visible rows. After idling, the child index is the position minus the first visible
		// position.
		list.setSelection(position);
		AppRun.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views: 51 with one header and no footer gives 50
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** scrolls to the end of the list and waits for the next page */
	private static void loadMore(final ListView list, final int rows) {
		loadMore(list, new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least this many rows, not exactly this many.
				return rows(list) >= rows;
			}
		});
	}

	private static void loadMore(ListView list, final Callable<Boolean> loaded) {
		// Selects the last position, then hands the idle scroll state directly to the list's
		// parent PullToRefreshListView, whose scroll handling asks for the next page.
		list.setSelection(list.getCount() - 1);
		AppRun.idleFor(100);
		((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll also runs the looper clock 20 ms on, so that work posted with a delay
				// gets to run between polls.
				AppRun.idleFor(20);
				return loaded.call();
			}
		});
	}

	private static void waitForText(final Activity activity, final String text) {
		AppRun.waitForText(activity.getWindow().getDecorView(), text);
	}
}
