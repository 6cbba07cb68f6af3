/*
 * Drives the News tab, chat, the IM blacklist and the likes screens under Robolectric against the
 * backend's State, logging in a member made for each test. setUp resets the backend, logs the IM
 * client out and destroys the preference singleton. nextMobile draws each member's phone number
 * from a static counter, so numbers never repeat within a run. Helpers write faces, levels and
 * like times straight into State, always while holding its lock, and the screens then read those
 * values back. The likes tests seed topics and likes with chosen ages, then check order, counts,
 * paging and the badges that hide once the list is read.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.activity.BlacklistActivity;
import com.easemob.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zenrerel.entity.NewsLike;
import com.zenrerel.fragment.NewsFragment;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.stub.TopicApi;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The News tab's conversations, chat and the IM blacklist. */
@RunWith(RobolectricTestRunner.class)
public class NewsChatTest {

	/**
	 * Shared by every test in the run, so members made in different tests never share a mobile.
	 */
	private static final AtomicInteger MOBILES = new AtomicInteger();

	@Before
	public void setUp() {
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		// Destroyed but not fetched again here, because these tests log in through AppRun.logIn.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void chatFromAProfileListsTheMessagesAndTheConversationInTheNewsTab() {
		String other = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		setFace(other, "http://file.app.example/blue-face.jpg");
		String mobile = nextMobile();
		// Level 2 lets the private-message button open chat, and chatFromAProfileWantsLevelTwo
		// covers the same click without it.
		setLevel(BackendServer.createMember(mobile, "pw", "阿明"), "2");
		AppRun.logIn(mobile, "pw");

		// from the other user's profile
		UserDetailActivity profile = AppRun.launch(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uid", other));
		AppRun.waitForText(profile.getWindow().getDecorView(), "小蓝");
		// The profile's s_iv button must start ChatActivity with the other member's uid as userId.
		profile.findViewById(R.id.s_iv).performClick();
		Intent toChat = AppRun.nextIntent();
		assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
		assertEquals(other, toChat.getStringExtra("userId"));

		ChatActivity chat = (ChatActivity) AppRun.launch(ChatActivity.class, toChat);
		View chatRoot = chat.getWindow().getDecorView();
		AppRun.waitForText(chatRoot, "小蓝");
		send(chat, "你好");
		// A whitespace-only send between two real ones: the list must end with two rows, so blank
		// text is not sent.
		send(chat, "   ");
		send(chat, "在吗");
		ListView messages = (ListView) chat.findViewById(R.id.chat_lv);
		// Waits for both sent messages, and the exact count check then rules out a third.
		AppRun.waitForRows(messages, 2);
		assertEquals(2, messages.getAdapter().getCount());
		AppRun.waitForText(chatRoot, "在吗");
		assertTrue(AppRun.texts(chatRoot).contains("你好"));

		// the conversation in the News tab, with the other user's name and face
		MainActivity main = AppRun.launch(MainActivity.class, null);
		main.findViewById(R.id.main_tab_news).performClick();
		// Lets the main tab switch settle before the chat sub-tab is clicked.
		AppRun.idleFor(100);
		main.findViewById(R.id.news_tab_chat).performClick();
		ListView conversations = (ListView) main.findViewById(R.id.news_chat_lv);
		View row = ProfileTest.row(conversations, "小蓝");
		assertTrue(AppRun.texts(row).contains("在吗"));
		// The contact list must now hold the face set in State for the other member.
		assertEquals("http://file.app.example/blue-face.jpg", App.getInstance().getContactList().get(other).getAvatar());
		conversations.performItemClick(row, conversations.getPositionForView(row), 0);
		Intent again = AppRun.nextIntent();
		assertEquals(ChatActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(other, again.getStringExtra("userId"));
	}

	@Test
	public void chatFromAProfileWantsLevelTwo() {
		String other = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		String mobile = nextMobile();
		BackendServer.createMember(mobile, "pw", "阿明");
		AppRun.logIn(mobile, "pw");
		UserDetailActivity profile = AppRun.launch(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uid", other));
		AppRun.waitForText(profile.getWindow().getDecorView(), "小蓝");
		profile.findViewById(R.id.s_iv).performClick();
		// Without level 2, the click only shows a toast and starts no activity.
		assertEquals("等级达到2级才能发私信哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void blacklistTakesUsersFromChatListsThemByNameAndRemovesOne() {
		String blue = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		String purple = BackendServer.createMember(nextMobile(), "pw", "小紫");
		String mobile = nextMobile();
		BackendServer.createMember(mobile, "pw", "阿明");
		AppRun.logIn(mobile, "pw");
		for (String uid : new String[] { blue, purple }) {
			ChatActivity chat = AppRun.launch(ChatActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", uid));
			// Each reset makes the check see this click's toast.
			ShadowToast.reset();
			chat.findViewById(R.id.btn_blacklist).performClick();
			assertEquals("已移入黑名单", AppRun.toast());
		}

		// settings → message settings → blacklist
		MessageSettingActivity settings = AppRun.launch(MessageSettingActivity.class, null);
		settings.findViewById(R.id.im_blacklist_rl).performClick();
		Intent toBlacklist = AppRun.nextIntent();
		assertEquals(BlacklistActivity.class.getName(), toBlacklist.getComponent().getClassName());
		BlacklistActivity blacklist = (BlacklistActivity) AppRun.launch(BlacklistActivity.class, toBlacklist);
		final View root = blacklist.getWindow().getDecorView();
		AppRun.waitForText(root, "小紫");
		AppRun.waitForText(root, "小蓝");

		final ListView list = (ListView) blacklist.findViewById(R.id.list);
		View row = ProfileTest.row(list, "小蓝");
		// A long press on the row opens the blacklist's context menu as an AlertDialog, and its
		// first item removes the user.
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		assertEquals("移出黑名单", String.valueOf(menu.getListView().getAdapter().getItem(0)));
		shadowOf(menu.getListView()).performItemClick(0);
		// Removal does not finish within the click, so the test polls until one row is left before
		// it reads the texts.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		AppRun.idleFor(100);
		assertFalse(AppRun.texts(root).contains("小蓝"));
		assertTrue(AppRun.texts(root).contains("小紫"));
		// The IM blacklist must now match the screen and hold only the purple member.
		assertEquals(Arrays.asList(purple), EMContactManager.getInstance().getBlackListUsernames());
	}

	@Test
	public void blacklistingWantsTheImLogin() {
		String blue = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		String mobile = nextMobile();
		BackendServer.createMember(mobile, "pw", "阿明");
		AppRun.logIn(mobile, "pw");
		// The IM session is dropped after the app login, so the blacklist button must report
		// failure and add nobody.
		EMChatManager.getInstance().logout(null);
		ChatActivity chat = AppRun.launch(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", blue));
		chat.findViewById(R.id.btn_blacklist).performClick();
		assertEquals("移入黑名单失败", AppRun.toast());
		assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
	}

	@Test
	public void newsTabListsWhoLikedMyTopicsNewestFirstAndHidesTheBadgesOnceRead() {
		String mobile = nextMobile();
		State.Member me = State.get().member(BackendServer.createMember(mobile, "pw", "阿明"));
		State.Member blue = member("小蓝");
		State.Member purple = member("小紫");
		setFace(purple.uid, "http://file.app.example/purple-face.jpg");
		TopicApi.Topic walk = TopicApi.addTopic(me, "", "晚饭后去江边散步");
		TopicApi.Topic lake = pictureTopic(me, "湖边的晚霞", "http://file.cdn.example/lake.jpg");
		// Blue liked five hours ago and purple two hours ago, so purple comes first among walk's
		// likers, and the row shows 2小时前 for its newest like.
		like(blue, walk, 5 * 3600);
		like(purple, walk, 2 * 3600);
		AppRun.logIn(mobile, "pw");

		// Index 2 starts MainActivity on the tab that holds the likes list, and index 3 below is
		// the one with like_ll.
		App.getInstance().setCurr_index(2);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		ListView list = likesList(main);
		AppRun.waitForRows(list, 1);
		// one row a topic, its likers newest first
		NewsLike row = (NewsLike) list.getItemAtPosition(0);
		assertEquals(walk.id, row.getTid());
		// getNums is the liker count as a string, and lake has no like yet, so it has no row.
		assertEquals("2", row.getNums());
		assertEquals(Arrays.asList(purple.uid, blue.uid), likers(row));
		assertEquals("http://file.app.example/purple-face.jpg", row.getContent().get(0).get("face"));
		// A topic without pictures gives an empty picture string.
		assertEquals("", row.getPicture());

		// a new like comes with a push that shows the badges; pulling the list down reads it
		like(blue, lake, 60);
		// Both badges are shown by hand before the pull, so the later checks see the refresh hide
		// them.
		MainActivity.badge.show();
		NewsFragment.likebadge.show();
		SquareTest.pullDown((PullToRefreshListView) main.findViewById(R.id.lv_item_loves));
		AppRun.waitForRows(list, 2);
		NewsLike newest = (NewsLike) list.getItemAtPosition(0);
		assertEquals(lake.id, newest.getTid());
		assertEquals("1", newest.getNums());
		assertEquals("http://file.cdn.example/lake.jpg", newest.getPicture());
		assertEquals(walk.id, ((NewsLike) list.getItemAtPosition(1)).getTid());
		// Still visible as soon as the rows arrive, and gone only after about 2100 ms more.
		assertEquals(View.VISIBLE, MainActivity.badge.getVisibility());
		AppRun.idleFor(2100);
		assertEquals(View.GONE, MainActivity.badge.getVisibility());
		assertEquals(View.GONE, NewsFragment.likebadge.getVisibility());

		// the row opens the topic, a face the liker
		View walkRow = ProfileTest.row(list, "2小时前");
		assertTrue(AppRun.texts(walkRow).contains("2"));
		assertTrue(AppRun.texts(walkRow).contains("人赞了你的话题"));
		walkRow.performClick();
		Intent topic = AppRun.nextIntent();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(walk.id, topic.getStringExtra("tid"));
		LinearLayout faces = (LinearLayout) walkRow.findViewById(R.id.face_ll);
		// One face per liker, in newest-first order, so index 1 is blue.
		assertEquals(2, faces.getChildCount());
		faces.getChildAt(1).performClick();
		Intent liker = AppRun.nextIntent();
		assertEquals(UserDetailActivity.class.getName(), liker.getComponent().getClassName());
		assertEquals(blue.uid, liker.getStringExtra("uid"));
	}

	@Test
	public void praisedActivityFromTheMeTabShowsTheLikesMyTopicsGot() {
		String mobile = nextMobile();
		State.Member me = State.get().member(BackendServer.createMember(mobile, "pw", "阿明"));
		State.Member blue = member("小蓝");
		TopicApi.Topic walk = TopicApi.addTopic(me, "", "晚饭后去江边散步");
		like(blue, walk, 600);
		AppRun.logIn(mobile, "pw");
		App.getInstance().setCurr_index(3);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitForText(main.getWindow().getDecorView(), "阿明");
		main.findViewById(R.id.like_ll).performClick();
		PraisedActivity praised = (PraisedActivity) AppRun.launch(PraisedActivity.class, AppRun.nextIntent());
		View root = praised.getWindow().getDecorView();
		assertTrue(AppRun.texts(root).contains("赞"));
		ListView list = (ListView) praised.findViewById(R.id.lv);
		AppRun.waitForRows(list, 1);
		NewsLike row = (NewsLike) list.getItemAtPosition(0);
		assertEquals(walk.id, row.getTid());
		assertEquals("1", row.getNums());
		assertEquals(Arrays.asList(blue.uid), likers(row));
		// 600 seconds ago shows as 10分钟前, and with only one row the list shows its no-more-content
		// text.
		AppRun.waitForText(root, "10分钟前");
		assertTrue(AppRun.texts(root).contains("没有更多内容了"));
		ProfileTest.row(list, "10分钟前").performClick();
		assertEquals(walk.id, AppRun.nextIntent().getStringExtra("tid"));
	}

	@Test
	public void likesListPagesByTwentyFiveAndLeavesOutMyOwnLikes() {
		String mobile = nextMobile();
		State.Member me = State.get().member(BackendServer.createMember(mobile, "pw", "阿明"));
		State.Member blue = member("小蓝");
		List<TopicApi.Topic> liked = new ArrayList<TopicApi.Topic>();
		for (int i = 1; i <= 26; i++) {
			TopicApi.Topic t = TopicApi.addTopic(me, "", "第" + i + "条");
			// each topic liked a minute after the one before
			like(blue, t, 60 * (30 - i));
			// Adding at 0 keeps liked newest first: get(0) is topic 26 and get(25) is topic 1.
			liked.add(0, t);
		}
		// my likes of my own topics are no news: one with another's like, one with mine alone
		like(me, liked.get(0), 10);
		// A topic liked only by me must get no row, or the list would reach 27.
		like(me, TopicApi.addTopic(me, "", "只有我赞过"), 5);
		AppRun.logIn(mobile, "pw");

		App.getInstance().setCurr_index(2);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		ListView list = likesList(main);
		// The first page holds 25 rows, newest first, which leaves topic 1 for page two.
		AppRun.waitForRows(list, 25);
		AppRun.idleFor(100);
		assertEquals(25, rows(list));
		assertEquals(liked.get(0).id, ((NewsLike) list.getItemAtPosition(0)).getTid());
		assertEquals("1", ((NewsLike) list.getItemAtPosition(0)).getNums());
		assertEquals(Arrays.asList(blue.uid), likers((NewsLike) list.getItemAtPosition(0)));
		assertEquals(liked.get(24).id, ((NewsLike) list.getItemAtPosition(24)).getTid());

		// the end of the list brings the next page, with the last of the 26
		SquareTest.scrollToEnd(list);
		AppRun.waitForRows(list, 26);
		AppRun.idleFor(100);
		assertEquals(26, rows(list));
		assertEquals(liked.get(25).id, ((NewsLike) list.getItemAtPosition(25)).getTid());
	}

	@Test
	public void likesListWithNoLikesShowsItsEmptyTip() {
		String mobile = nextMobile();
		State.Member me = State.get().member(BackendServer.createMember(mobile, "pw", "阿明"));
		// Only a self-like exists, so the list gets no rows and the empty tip shows.
		like(me, TopicApi.addTopic(me, "", "只有我赞过"), 5);
		AppRun.logIn(mobile, "pw");
		App.getInstance().setCurr_index(2);
		final MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.default_null_tips).getVisibility() == View.VISIBLE;
			}
		});
		// When the first load is empty, the likes list is left with no adapter.
		assertNull(likesList(main).getAdapter());
	}

	// ---------------------------------------------------------------- helpers

	private static String nextMobile() {
		// A zero-padded counter after 1360000: the first call gives 13600000001, and counts up to
		// 9999 keep the number at 11 digits.
		return String.format("1360000%04d", MOBILES.incrementAndGet());
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_content_et)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// A short idle after each send lets the message reach the list before the next one.
		AppRun.idleFor(50);
	}

	/** the member's face, as set when they changed their avatar */
	private static void setFace(String uid, String face) {
		// Writes to State while holding its monitor, as every State helper here does.
		synchronized (State.get()) {
			State.get().member(uid).face = face;
		}
	}

	/** the member's level, as earned by their scores */
	private static void setLevel(String uid, String lv) {
		synchronized (State.get()) {
			State.get().member(uid).lv = lv;
		}
	}
	/** a new member with password "pw" */
	private static State.Member member(String nickname) {
		return State.get().member(BackendServer.createMember(nextMobile(), "pw", nickname));
	}

	/** a topic with one picture on the file host */
	private static TopicApi.Topic pictureTopic(State.Member author, String content, String url) {
		TopicApi.Topic t = new TopicApi.Topic();
		t.content = content;
		TopicApi.Picture p = new TopicApi.Picture();
		p.url = url;
		p.width = "640";
		p.height = "480";
		t.pictures.add(p);
		return TopicApi.store(t, author);
	}

	/** the member likes the topic, this many seconds ago */
	private static void like(State.Member who, TopicApi.Topic t, long secondsAgo) {
		TopicApi.addLike(who, t);
		synchronized (State.get()) {
			// addLike appends, so the last like is the one just added, and its dateline is set
			// secondsAgo seconds before State.now().
			t.likes.get(t.likes.size() - 1).dateline = State.now() - secondsAgo;
		}
	}

	/** the likes list of the News tab */
	private static ListView likesList(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.lv_item_loves)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views, and subtracting them leaves only data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static List<String> likers(NewsLike row) {
		List<String> out = new ArrayList<String>();
		// Each content entry is one liker's map, so the uid values come out in the row's order.
		for (java.util.HashMap<String, String> u : row.getContent()) {
			out.add(u.get("uid"));
		}
		return out;
	}
}
