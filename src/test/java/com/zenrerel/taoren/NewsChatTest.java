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
import android.widget.ListView;

import com.easemob.activity.BlacklistActivity;
import com.easemob.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The News tab's conversations, chat and the IM blacklist. */
@RunWith(RobolectricTestRunner.class)
public class NewsChatTest {

	private static final AtomicInteger MOBILES = new AtomicInteger();

	@Before
	public void setUp() {
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void chatFromAProfileListsTheMessagesAndTheConversationInTheNewsTab() {
		String other = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		setFace(other, "http://file.app.example/blue-face.jpg");
		String mobile = nextMobile();
		setLevel(BackendServer.createMember(mobile, "pw", "阿明"), "2");
		AppRun.logIn(mobile, "pw");

		// from the other user's profile
		UserDetailActivity profile = AppRun.launch(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uid", other));
		AppRun.waitForText(profile.getWindow().getDecorView(), "小蓝");
		profile.findViewById(R.id.s_iv).performClick();
		Intent toChat = AppRun.nextIntent();
		assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
		assertEquals(other, toChat.getStringExtra("userId"));

		ChatActivity chat = (ChatActivity) AppRun.launch(ChatActivity.class, toChat);
		View chatRoot = chat.getWindow().getDecorView();
		AppRun.waitForText(chatRoot, "小蓝");
		send(chat, "你好");
		send(chat, "   ");
		send(chat, "在吗");
		ListView messages = (ListView) chat.findViewById(R.id.chat_lv);
		assertEquals(2, messages.getAdapter().getCount());
		AppRun.waitForText(chatRoot, "在吗");
		assertTrue(AppRun.texts(chatRoot).contains("你好"));

		// the conversation in the News tab, with the other user's name and face
		MainActivity main = AppRun.launch(MainActivity.class, null);
		main.findViewById(R.id.main_tab_news).performClick();
		AppRun.idleFor(100);
		main.findViewById(R.id.news_tab_chat).performClick();
		ListView conversations = (ListView) main.findViewById(R.id.news_chat_lv);
		View row = ProfileTest.row(conversations, "小蓝");
		assertTrue(AppRun.texts(row).contains("在吗"));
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
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		assertEquals("移出黑名单", String.valueOf(menu.getListView().getAdapter().getItem(0)));
		shadowOf(menu.getListView()).performItemClick(0);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		AppRun.idleFor(100);
		assertFalse(AppRun.texts(root).contains("小蓝"));
		assertTrue(AppRun.texts(root).contains("小紫"));
		assertEquals(Arrays.asList(purple), EMContactManager.getInstance().getBlackListUsernames());
	}

	@Test
	public void blacklistingWantsTheImLogin() {
		String blue = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		String mobile = nextMobile();
		BackendServer.createMember(mobile, "pw", "阿明");
		AppRun.logIn(mobile, "pw");
		EMChatManager.getInstance().logout(null);
		ChatActivity chat = AppRun.launch(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", blue));
		chat.findViewById(R.id.btn_blacklist).performClick();
		assertEquals("移入黑名单失败", AppRun.toast());
		assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	private static String nextMobile() {
		return String.format("1360000%04d", MOBILES.incrementAndGet());
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_content_et)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.idleFor(50);
	}

	/** the member's face, as set when they changed their avatar */
	private static void setFace(String uid, String face) {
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
}
