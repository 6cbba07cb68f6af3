/*
 * Covers the Me tab, other members' profiles, follows and fans, profile editing, the friend search
 * and invitations, all under Robolectric against the com.zenrerel.stub backend. Tests create
 * members with unique mobiles through member and nextMobile, log in with AppRun.logIn, then launch
 * activities and check both their texts and the backend's State records. openProfile, row,
 * waitEnabled and the wait helpers wait until views show the expected data before reading them.
 * Refused requests are made by removing the logged-in uid's sessions from State, after which the
 * screens show 请先登录 and keep their labels. The list-, grid- and collect-tab tests seed topics
 * directly through TopicApi and read the views' adapter items.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicPicture;
import com.zenrerel.entity.UserDetailCollectTopic;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.InfoApi;
import com.zenrerel.stub.State;
import com.zenrerel.stub.ThemeApi;
import com.zenrerel.stub.TopicApi;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.taoren.bean.UserInfoBean;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The Me tab, other users' profiles, follows and fans, editing the profile, finding and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Counter behind nextMobile; it is static and only ever goes up, so no two members made during
	 * a run share a mobile.
	 */
	private static final AtomicInteger MOBILES = new AtomicInteger();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	/**
	 * The Me tab shows the logged-in member's nickname, id, counts and level icon, and each of its
	 * entries starts the expected activity.
	 */
	@Test
	public void meTabShowsOwnProfileAndItsEntries() {
		String mobile = member("阿明");
		// logIn returns the member's uid, which the tab shows as "ID:" + uid.
		String uid = AppRun.logIn(mobile, "pw");
		MainActivity main = AppRun.launch(MainActivity.class, null);
		View root = main.getWindow().getDecorView();
		AppRun.waitForText(root, "阿明");
		List<String> texts = AppRun.texts(root);
		assertTrue(texts.toString(), texts.contains("我的信息"));
		assertTrue(texts.toString(), texts.contains("ID:" + uid));
		assertTrue(texts.toString(), texts.contains("关注：0"));
		assertTrue(texts.toString(), texts.contains("粉丝：0"));
		// A new member's level icon is the lv1 drawable.
		assertEquals(R.drawable.lv1, shadowOf(((android.widget.ImageView) main.findViewById(R.id.u_lv)).getDrawable()).getCreatedFromResId());
		// one's own profile has no follow button
		assertEquals(View.GONE, main.findViewById(R.id.attention_iv).getVisibility());

		// Each pair is a view id and the activity a click on it has to start.
		Object[][] entries = { { R.id.atten_tv, AttentionActivity.class }, { R.id.number_tv, FansActivity.class },
				{ R.id.like_ll, PraisedActivity.class }, { R.id.s_iv, SettingActivity.class },
				{ R.id.backBtn, RecommendFriendActivity.class }, { R.id.face_iv, EditUserInfoActivity.class } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			Intent next = AppRun.nextIntent();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			// Settings, friend recommendation and profile editing get no uid extra; the other
			// entries must pass the member's own uid.
			if (entry[1] != SettingActivity.class && entry[1] != RecommendFriendActivity.class && entry[1] != EditUserInfoActivity.class) {
				assertEquals(uid, next.getStringExtra("uid"));
			}
		}
	}

	/**
	 * A long press on the header picture offers the album; the picked picture is uploaded, and the
	 * member's background becomes its URL.
	 */
	@Test
	public void meTabChangesBackgroundThroughTheUploadHost() throws Exception {
		String uid = AppRun.logIn(member("阿明"), "pw");
		MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitForText(main.getWindow().getDecorView(), "阿明");
		// a long press on the header picture offers the album
		View header = ((com.zenrerel.widget.PullToZoomListView) main.findViewById(R.id.lv)).getHeaderView();
		assertTrue(header.performLongClick());
		clickMenuItem("从相册选择");
		Intent pick = AppRun.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result for the pick intent carries the Uri of a small JPEG written into the
		// temporary folder.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("bg.jpg"))));
		assertEquals("背景修改成功！", AppRun.toast());
		String background = State.get().member(uid).background;
		// The part of the URL after the host prefix is the key of the uploaded file in State's
		// file map.
		assertTrue(background, background.startsWith("http://file.appserver.example/"));
		assertNotNull(State.get().files.get(background.substring("http://file.appserver.example/".length())));
	}

	@Test
	public void otherProfileFollowsAndUnfollowsAndTheCountsFollow() {
		// Following another member changes the button label and the counts on both sides, and
		// unfollowing puts them back.
		String other = BackendServer.createMember(nextMobile(), "pw", "小蓝");
		AppRun.logIn(member("阿明"), "pw");
		UserDetailActivity profile = openProfile(other);
		View root = profile.getWindow().getDecorView();
		assertTrue(AppRun.texts(root).contains("TA的信息"));
		TextView label = (TextView) profile.findViewById(R.id.attention_tv);
		assertEquals("关注", label.getText().toString());
		assertTrue(AppRun.texts(root).contains("粉丝：0"));

		profile.findViewById(R.id.attention_iv).performClick();
		// The button is enabled again once the request has been answered, and only then is the
		// label read.
		waitEnabled(profile.findViewById(R.id.attention_iv));
		assertEquals("已关注", label.getText().toString());
		// the counts come from the follow just made: his fans, my follows
		UserDetailActivity again = openProfile(other);
		AppRun.waitForText(again.getWindow().getDecorView(), "粉丝：1");
		assertEquals("已关注", ((TextView) again.findViewById(R.id.attention_tv)).getText().toString());
		// The Me tab now counts one follow.
		MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitForText(main.getWindow().getDecorView(), "关注：1");

		again.findViewById(R.id.attention_iv).performClick();
		waitEnabled(again.findViewById(R.id.attention_iv));
		assertEquals("关注", ((TextView) again.findViewById(R.id.attention_tv)).getText().toString());
		// After the unfollow the other member's fans count is back at 0.
		AppRun.waitForText(openProfile(other).getWindow().getDecorView(), "粉丝：0");
	}

	/**
	 * Two members follow me; my fans list shows both, a follow back from a row is made, and my
	 * follows list then holds only the member followed back.
	 */
	@Test
	public void fansAndFollowsListsWithFollowBackFromARow() {
		String meMobile = nextMobile();
		// The profile owner is created directly, so that its mobile is known for the later login.
		String me = BackendServer.createMember(meMobile, "pw", "阿明");
		String[] fans = { "小蓝", "小紫" };
		for (String nick : fans) {
			// Each fan logs in as a new member and follows me from my profile.
			AppRun.logIn(member(nick), "pw");
			UserDetailActivity profile = openProfile(me);
			profile.findViewById(R.id.attention_iv).performClick();
			waitEnabled(profile.findViewById(R.id.attention_iv));
		}
		AppRun.logIn(meMobile, "pw");
		MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitForText(main.getWindow().getDecorView(), "粉丝：2");
		main.findViewById(R.id.number_tv).performClick();
		Intent toFans = AppRun.nextIntent();
		// Opened from one's own Me tab, the fans list is marked ismyself.
		assertTrue(toFans.getBooleanExtra("ismyself", false));
		FansActivity fansList = (FansActivity) AppRun.launch(FansActivity.class, toFans);
		View root = fansList.getWindow().getDecorView();
		AppRun.waitForText(root, "小蓝");
		assertTrue(AppRun.texts(root).contains("小紫"));
		assertTrue(AppRun.texts(root).contains("粉丝"));

		// follow 小蓝 back from the row
		View row = row((ListView) fansList.findViewById(R.id.lv), "小蓝");
		TextView label = (TextView) row.findViewById(R.id.attention_tv);
		assertEquals("关注", label.getText().toString());
		// The row's own follow button follows that fan back.
		row.findViewById(R.id.attention_iv).performClick();
		waitEnabled(row.findViewById(R.id.attention_iv));
		assertEquals("已关注", label.getText().toString());

		// the follows list now holds 小蓝 alone
		main.findViewById(R.id.atten_tv).performClick();
		AttentionActivity follows = (AttentionActivity) AppRun.launch(AttentionActivity.class, AppRun.nextIntent());
		View followsRoot = follows.getWindow().getDecorView();
		AppRun.waitForText(followsRoot, "小蓝");
		// 小紫 was never followed back, so only 小蓝 is listed.
		assertFalse(AppRun.texts(followsRoot).contains("小紫"));
		row((ListView) follows.findViewById(R.id.lv), "小蓝").performClick();
		assertEquals(UserDetailActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}

	/**
	 * With the session gone on the server, a follow from a profile and a follow back from a fans
	 * row both get 请先登录, and their labels stay at 关注.
	 */
	@Test
	public void aRefusedFollowLeavesTheFollowLabelsAsTheyWere() {
		String meMobile = nextMobile();
		String me = BackendServer.createMember(meMobile, "pw", "阿明");
		AppRun.logIn(member("小蓝"), "pw");
		UserDetailActivity toMe = openProfile(me);
		toMe.findViewById(R.id.attention_iv).performClick();
		waitEnabled(toMe.findViewById(R.id.attention_iv));
		String other = BackendServer.createMember(nextMobile(), "pw", "小紫");
		AppRun.logIn(meMobile, "pw");
		FansActivity fansList = (FansActivity) AppRun.launch(FansActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FansActivity.class).putExtra("uid", me).putExtra("ismyself", true));
		// The row is looked up while the session is still valid.
		View row = row((ListView) fansList.findViewById(R.id.lv), "小蓝");
		UserDetailActivity profile = openProfile(other);
		// the session runs out on the server
		synchronized (State.get()) {
			// Removing every session mapped to my uid makes the next request come back
			// unauthorised.
			State.get().sessions.values().removeAll(java.util.Collections.singleton(me));
		}

		profile.findViewById(R.id.attention_iv).performClick();
		assertEquals("请先登录", AppRun.toast());
		waitEnabled(profile.findViewById(R.id.attention_iv));
		assertEquals("关注", ((TextView) profile.findViewById(R.id.attention_tv)).getText().toString());

		ShadowToast.reset();
		row.findViewById(R.id.attention_iv).performClick();
		assertEquals("请先登录", AppRun.toast());
		waitEnabled(row.findViewById(R.id.attention_iv));
		// The fans row is looked up again after the looper idles, since the list can rebind its
		// rows.
		AppRun.idleFor(100);
		row = row((ListView) fansList.findViewById(R.id.lv), "小蓝");
		assertEquals("关注", ((TextView) row.findViewById(R.id.attention_tv)).getText().toString());
	}

	/**
	 * The avatar is saved as soon as it is uploaded; sex and birthday are saved on OK, and the Me
	 * tab then shows the women's sex icon.
	 */
	@Test
	public void editProfileSavesSexBirthdayAndAvatarAndTheProfileShowsThem() throws Exception {
		String uid = AppRun.logIn(member("阿明"), "pw");
		MainActivity main = AppRun.launch(MainActivity.class, null);
		AppRun.waitForText(main.getWindow().getDecorView(), "阿明");
		main.findViewById(R.id.face_iv).performClick();
		Intent toEdit = AppRun.nextIntent();
		EditUserInfoActivity edit = (EditUserInfoActivity) AppRun.launch(EditUserInfoActivity.class, toEdit);

		// the avatar is saved as soon as it is uploaded
		edit.findViewById(R.id.update_head_tv).performClick();
		Intent pick = AppRun.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("face.jpg"))));
		assertEquals("头像修改成功！", AppRun.toast());
		String face = State.get().member(uid).face;
		// The face URL starts with the upload host prefix, and the rest of it is the file key in
		// State.
		assertTrue(face, face.startsWith("http://file.app.example/"));
		assertNotNull(State.get().files.get(face.substring("http://file.app.example/".length())));

		edit.findViewById(R.id.radioBtnSexWomen).performClick();
		edit.findViewById(R.id.constellation_rl).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 7 is August; 15 August falls in 狮子座, which the
		// constellation text must show.
		findDatePicker(picker.getWindow().getDecorView()).updateDate(1995, 7, 15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idleFor(0);
		assertEquals("狮子座", ((TextView) edit.findViewById(R.id.constellation_tv)).getText().toString());
		edit.findViewById(R.id.okBtn).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Choosing women stores sex "2" on the member.
		assertEquals("2", State.get().member(uid).sex);
		// The birthday is no longer "0" after saving.
		assertFalse("0".equals(State.get().member(uid).birthday));

		// back on the profile, which reloads its detail
		shadowOf(main).receiveResult(toEdit, Activity.RESULT_OK, null);
		final View sex = main.findViewById(R.id.sex_iv);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = sex.getBackground();
				return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.sex_women;
			}
		});
	}

	/**
	 * OK first asks for a sex and then for a birthday; nothing is saved and the screen stays open.
	 */
	@Test
	public void editProfileWantsSexAndBirthdayBeforeSaving() {
		String uid = AppRun.logIn(member("阿明"), "pw");
		EditUserInfoActivity edit = AppRun.launch(EditUserInfoActivity.class, null);
		edit.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.radioBtnSexMen).performClick();
		edit.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择星座", ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(500);
		assertFalse(edit.isFinishing());
		// The member's sex is still "0" on the server.
		assertEquals("0", State.get().member(uid).sex);
	}

	/**
	 * Search needs a keyword, finds members whose nickname contains it, opens a found member's
	 * profile, and shows the empty-result tip when nothing matches.
	 */
	@Test
	public void recommendFriendsSearchesUsersByName() {
		BackendServer.createMember(nextMobile(), "pw", "阿蓝");
		String other = BackendServer.createMember(nextMobile(), "pw", "蓝天白云");
		AppRun.logIn(member("阿明"), "pw");
		RecommendFriendActivity recommend = (RecommendFriendActivity) AppRun.launch(RecommendFriendActivity.class, null);
		recommend.findViewById(R.id.recommend_rl).performClick();
		// The looper runs for a while so the search panel opened by recommend_rl is in place
		// before its views are used.
		AppRun.idleFor(100);
		EditText keyword = (EditText) recommend.findViewById(R.id.content_et);
		View search = recommend.findViewById(R.id.search_btn);
		View root = recommend.getWindow().getDecorView();

		search.performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		keyword.setText("蓝天");
		search.performClick();
		AppRun.waitForText(root, "蓝天白云");
		// 阿蓝 does not contain "蓝天", so it is left out.
		assertFalse(AppRun.texts(root).contains("阿蓝"));
		row((ListView) recommend.findViewById(R.id.lv), "蓝天白云").performClick();
		Intent profile = AppRun.nextIntent();
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other, profile.getStringExtra("uid"));

		keyword.setText("没有这个人");
		search.performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recommend.findViewById(R.id.default_null_tips).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(AppRun.texts(root).contains("没有找到相关的用户"));
		assertFalse(AppRun.texts(root).contains("蓝天白云"));
	}

	/**
	 * Leaving right after starting a search must not fail when the answer arrives; the answer
	 * still shows in the window afterwards.
	 */
	@Test
	public void leavingTheFriendSearchBeforeItAnswersIsQuiet() {
		BackendServer.createMember(nextMobile(), "pw", "晚风轻拂");
		AppRun.logIn(member("阿明"), "pw");
		RecommendFriendActivity recommend = (RecommendFriendActivity) AppRun.launch(RecommendFriendActivity.class, null);
		recommend.findViewById(R.id.recommend_rl).performClick();
		AppRun.idleFor(100);
		((EditText) recommend.findViewById(R.id.content_et)).setText("晚风");
		recommend.findViewById(R.id.search_btn).performClick();
		recommend.findViewById(R.id.backBtn).performClick();
		AppRun.waitForText(recommend.getWindow().getDecorView(), "晚风轻拂");
	}

	/**
	 * SMS, WeChat, QQ and Weibo invitations each get the same share text, or a toast when the app
	 * is not installed.
	 */
	@Test
	public void inviteFriendsHandsTheShareTextToTheShareServices() {
		AppRun.logIn(member("阿明"), "pw");
		RecommendFriendActivity recommend = (RecommendFriendActivity) AppRun.launch(RecommendFriendActivity.class, null);
		final String expected = "我在淘人发现了好多身边的达人，快来一起玩吧！ http://link.example/taoren";
		// The SMS entry is clicked again on every check, until a started intent carries the
		// expected sms_body.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				recommend.findViewById(R.id.phone_rl).performClick();
				Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return sms != null && expected.equals(sms.getStringExtra("sms_body"));
			}
		});
		recommend.findViewById(R.id.wechat_friend_rl).performClick();
		// No WeChat or QQ client is installed under Robolectric, so both entries show a toast.
		assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
		recommend.findViewById(R.id.qq_friend_rl).performClick();
		assertEquals("您还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
		recommend.findViewById(R.id.sina_weibo_rl).performClick();
		Intent weibo = AppRun.nextIntent();
		assertEquals(ShareToSinaWeiBoActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(expected, weibo.getStringExtra("content"));
	}

	/**
	 * Of 25 public topics the first page shows 24, newest first, and leaves out the private one;
	 * scrolling to the end brings in the 25th.
	 */
	@Test
	public void profileListTabShowsTheMembersTopicsAndTheNextPageAtTheEnd() {
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		for (int i = 1; i <= 25; i++) {
			TopicApi.addTopic(blue, "", "第" + i + "条");
		}
		// isself "1" marks a topic visible only to its author, so it never appears here.
		TopicApi.addTopic(blue, "", "只给自己看").isself = "1";
		AppRun.logIn(member("阿明"), "pw");
		UserDetailActivity profile = openProfile(blue.uid);
		final ListView lv = (ListView) profile.findViewById(R.id.lv);
		waitForTopics(lv, 24);
		List<String> shown = topicContents(lv);
		assertEquals("第25条", shown.get(0));
		assertFalse(shown.contains("只给自己看"));
		// The first item after the headers belongs to the profile's member.
		assertEquals(blue.uid, ((SquareItem) lv.getItemAtPosition(lv.getHeaderViewsCount())).getUid());

		// the next visit shows the first page kept from this one, then the server's; the end of the list brings the rest
		final ListView again = (ListView) openProfile(blue.uid).findViewById(R.id.lv);
		waitForTopics(again, 24);
		// scrolled to the end (again, while the server's first page is on its way)
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				scrollToEnd(again);
				return topicContents(again).size() == 25;
			}
		});
		// Position 24, the 25th row, holds the oldest topic, 第1条.
		assertEquals("第1条", topicContents(again).get(24));
		scrollToEnd(again);
		AppRun.waitForText(again, "第1条");
	}

	/**
	 * The grid tab groups topics by day, newest day first, with the cells of a day newest first; a
	 * cell opens its topic.
	 */
	@Test
	public void profileGridTabGroupsTheMembersTopicsByDay() {
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		// State.now() counts seconds, so three days are 3 × 24 × 3600 = 259200 seconds.
		long threeDaysAgo = State.now() - 3 * 24 * 3600;
		TopicApi.Topic old1 = pictureTopic(blue, "山顶", "http://file.cdn.example/peak.jpg", threeDaysAgo);
		// old2 is 60 seconds newer than old1, so it comes first within their day.
		TopicApi.Topic old2 = pictureTopic(blue, "云海", "http://file.cdn.example/clouds.jpg", threeDaysAgo + 60);
		TopicApi.Topic today = TopicApi.addTopic(blue, "", "今天只写了几句话");
		AppRun.logIn(member("阿明"), "pw");
		UserDetailActivity profile = openProfile(blue.uid);
		final ListView lv = (ListView) profile.findViewById(R.id.lv);
		// The profile opens on its list tab; the switch to the grid waits until that tab has
		// loaded.
		waitForListTab(lv);
		profile.findViewById(R.id.rect_rl).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(lv, ExpandableListView.class) != null;
			}
		});
		ExpandableListView days = find(lv, ExpandableListView.class);
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// dateline is in seconds, so it is multiplied by 1000 for Date's milliseconds.
		assertEquals(day.format(new Date(today.dateline * 1000)), groupKey(days, 0));
		assertEquals(day.format(new Date(threeDaysAgo * 1000)), groupKey(days, 1));
		assertEquals(ids(today), cellIds(days, 0));
		assertEquals(ids(old2, old1), cellIds(days, 1));
		List<String> texts = AppRun.texts(lv);
		assertTrue(texts.toString(), texts.contains(day.format(new Date(threeDaysAgo * 1000))));

		// a picture opens its topic
		GridView cells = find(days.getChildAt(3), GridView.class);
		assertEquals(2, cells.getChildCount());
		cells.getChildAt(1).performClick();
		Intent open = AppRun.nextIntent();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(old1.id, open.getStringExtra("tid"));
	}

	/**
	 * The collect tab lists the member's favorites with the newest favorite first, shows their
	 * like and comment counts, and opens a clicked one.
	 */
	@Test
	public void profileCollectTabShowsTheMembersFavoritesNewestFirst() {
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		State.Member cook = State.get().member(BackendServer.createMember(nextMobile(), "pw", "厨师"));
		TopicApi.Topic soup = pictureTopic(cook, "老火靓汤", "http://file.cdn.example/soup.jpg", State.now());
		TopicApi.Topic noodles = TopicApi.addTopic(cook, "", "手擀面的做法");
		TopicApi.addLike(blue, soup);
		TopicApi.addComment(blue, soup, "", "收藏了");
		TopicApi.addFavorite(blue, soup);
		// noodles is favorited after soup, so it comes first in the grid.
		TopicApi.addFavorite(blue, noodles);
		AppRun.logIn(member("阿明"), "pw");
		UserDetailActivity profile = openProfile(blue.uid);
		final ListView lv = (ListView) profile.findViewById(R.id.lv);
		waitForListTab(lv);
		profile.findViewById(R.id.collect_rl).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = find(lv, GridView.class);
				return g != null && g.getChildCount() == 2;
			}
		});
		GridView cells = find(lv, GridView.class);
		UserDetailCollectTopic first = (UserDetailCollectTopic) cells.getItemAtPosition(0);
		UserDetailCollectTopic second = (UserDetailCollectTopic) cells.getItemAtPosition(1);
		assertEquals(noodles.id, first.getId());
		assertEquals(soup.id, second.getId());
		assertEquals("http://file.cdn.example/soup.jpg", second.getThumb());
		// soup has one like and one comment from blue.
		assertEquals("1", ((TextView) cells.getChildAt(1).findViewById(R.id.like_tv)).getText().toString());
		assertEquals("1", ((TextView) cells.getChildAt(1).findViewById(R.id.comment_tv)).getText().toString());
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		Intent open = AppRun.nextIntent();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(soup.id, open.getStringExtra("tid"));
	}

	/**
	 * Both the services tab and the circles entry list only the profile member's own items, not
	 * another member's.
	 */
	@Test
	public void profileServicesTabAndCirclesEntryShowTheMembersOwn() {
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		State.Member other = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小紫"));
		InfoApi.publish(blue.uid, "吉他入门课", "45", "次", "音乐");
		InfoApi.publish(other.uid, "修电脑", "0", "次", "修电脑");
		ThemeApi.addCircle(blue, "城市骑行", "周末骑车逛城市", "", "2");
		ThemeApi.addCircle(other, "读书会", "每月读一本", "", "2");
		AppRun.logIn(member("阿明"), "pw");
		UserDetailActivity profile = openProfile(blue.uid);
		final ListView lv = (ListView) profile.findViewById(R.id.lv);
		waitForListTab(lv);
		profile.findViewById(R.id.fw_rl).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() > lv.getHeaderViewsCount()
						&& lv.getItemAtPosition(lv.getHeaderViewsCount()) instanceof UserInfoBean.InfoList;
			}
		});
		// Exactly one item sits between the headers and the footers.
		assertEquals(1, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("吉他入门课", ((UserInfoBean.InfoList) lv.getItemAtPosition(lv.getHeaderViewsCount())).title);

		profile.findViewById(R.id.thmeme_rl).performClick();
		Intent toCircles = AppRun.nextIntent();
		assertEquals(MyLovesListActivity.class.getName(), toCircles.getComponent().getClassName());
		assertEquals(blue.uid, toCircles.getStringExtra("uid"));
		// isSelf false marks the circles of another member.
		assertFalse(toCircles.getBooleanExtra("isSelf", true));
		MyLovesListActivity circles = (MyLovesListActivity) AppRun.launch(MyLovesListActivity.class, toCircles);
		View root = circles.getWindow().getDecorView();
		AppRun.waitForText(root, "#城市骑行");
		assertTrue(AppRun.texts(root).contains("TA的圈子"));
		assertFalse(AppRun.texts(root).contains("#读书会"));
		ListView list = ((com.zenrerel.widget.pullrefreshview.PullToRefreshListView) circles.findViewById(R.id.lv_item_loves))
				.getRefreshableView();
		// The bean's title has no '#', which is added only in the shown text.
		assertEquals("城市骑行", ((FoundThemeBean.ThemeData) list.getItemAtPosition(0)).title);
	}

	/**
	 * Following from a feed row's menu and unfollowing from the topic page both reach the server,
	 * and each screen reads the state back from it.
	 */
	@Test
	public void followingATopicsAuthorFromTheFeedAndFromTheTopicPage() {
		// the topic page binds the posting service
		AppRun.lovesService();
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		TopicApi.Topic topic = TopicApi.addTopic(blue, "", "江边的日落");
		String me = AppRun.logIn(member("阿明"), "pw");

		// a feed row's menu follows its author
		TextView follow = feedMenuFollowButton(topic);
		assertEquals("关注", follow.getText().toString());
		ShadowToast.reset();
		follow.performClick();
		assertEquals("关注成功", AppRun.toast());
		// The follow is checked in the backend's follow records.
		assertTrue(TopicApi.follows.follows(me, blue.uid));
		// the feed and the topic page know it from the server
		assertEquals("取消关注", feedMenuFollowButton(topic).getText().toString());
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		TextView label = (TextView) page.findViewById(R.id.attention_tv);
		waitForLabel(label, "已关注");

		// the topic page unfollows
		page.findViewById(R.id.attention_iv).performClick();
		waitEnabled(page.findViewById(R.id.attention_iv));
		assertEquals("关注", label.getText().toString());
		assertFalse(TopicApi.follows.follows(me, blue.uid));
		AppRun.waitForText(openProfile(blue.uid).getWindow().getDecorView(), "粉丝：0");
	}

	/**
	 * With the session removed, the topic page's follow gets 请先登录, and its label and the server's
	 * follow records stay unchanged.
	 */
	@Test
	public void aRefusedFollowOnTheTopicPageLeavesItsLabelAsItWas() {
		// the topic page binds the posting service
		AppRun.lovesService();
		State.Member blue = State.get().member(BackendServer.createMember(nextMobile(), "pw", "小蓝"));
		TopicApi.Topic topic = TopicApi.addTopic(blue, "", "江边的日落");
		String me = AppRun.logIn(member("阿明"), "pw");
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		TextView label = (TextView) page.findViewById(R.id.attention_tv);
		waitForLabel(label, "关注");
		// the session runs out on the server
		synchronized (State.get()) {
			State.get().sessions.values().removeAll(java.util.Collections.singleton(me));
		}
		ShadowToast.reset();
		page.findViewById(R.id.attention_iv).performClick();
		assertEquals("请先登录", AppRun.toast());
		waitEnabled(page.findViewById(R.id.attention_iv));
		assertEquals("关注", label.getText().toString());
		assertFalse(TopicApi.follows.follows(me, blue.uid));
	}

	// ---------------------------------------------------------------- helpers

	private static String nextMobile() {
		// Pads the counter to four digits, so 1 gives "13700000001".
		return String.format("1370000%04d", MOBILES.incrementAndGet());
	}

	/** a new member with password "pw"; returns the mobile */
	private static String member(String nickname) {
		String mobile = nextMobile();
		BackendServer.createMember(mobile, "pw", nickname);
		return mobile;
	}

	/** another user's profile, as a feed row opens it, once its detail has loaded */
	private static UserDetailActivity openProfile(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uid", uid);
		UserDetailActivity profile = AppRun.launch(UserDetailActivity.class, intent);
		// Once the member's nickname shows, the profile's detail has loaded.
		AppRun.waitForText(profile.getWindow().getDecorView(), State.get().member(uid).nickname);
		return profile;
	}

	/**
	 * Waits until the view is enabled again.
	 */
	private static void waitEnabled(final View v) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.isEnabled();
			}
		});
	}

	/** the list row showing this text, once the list shows it */
	static View row(final ListView list, final String text) {
		// A one-slot array lets the anonymous Callable hand back the row it found.
		final View[] found = new View[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the rows laid out at the moment are searched, so the row must be on screen.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (AppRun.texts(list.getChildAt(i)).contains(text)) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** clicks the item with this title in the context menu that shows */
	private static void clickMenuItem(String title) {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no context menu", menu);
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared through String.valueOf, which matches plain string items by their
			// text.
			if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		// Fails the test when no item has the title.
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Searches depth first and returns the first DatePicker found, or null.
	 */
	private static DatePicker findDatePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DatePicker p = findDatePicker(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/** a small JPEG, as the photo picker hands one over */
	private File picture(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// A 40×30 picture of one colour, written as a JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3C8CE7);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
	/** a topic with one picture, posted at this time (unix seconds) */
	private static TopicApi.Topic pictureTopic(State.Member author, String content, String url, long dateline) {
		TopicApi.Topic t = new TopicApi.Topic();
		t.content = content;
		TopicApi.Picture p = new TopicApi.Picture();
		p.url = url;
		p.width = "640";
		p.height = "480";
		t.pictures.add(p);
		TopicApi.store(t, author);
		// The time is set after TopicApi.store.
		t.dateline = dateline;
		return t;
	}

	/** waits until the profile's list tab shows this many topics */
	private static void waitForTopics(final ListView lv, final int n) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return topicContents(lv).size() == n;
			}
		});
	}

	/** waits until the list tab, the one a profile opens on, has shown the member's topics */
	private static void waitForListTab(final ListView lv) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list tab is showing once the list's wrapped adapter is a SquareListAdapter.
				return lv.getAdapter() instanceof android.widget.HeaderViewListAdapter
						&& ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof com.zenrerel.adapter.SquareListAdapter;
			}
		});
	}

	/** the contents of the topics the profile's list tab shows */
	private static List<String> topicContents(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Only the positions between header and footer views are read, and items that are not
		// SquareItem are skipped.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof SquareItem) {
				out.add(((SquareItem) lv.getItemAtPosition(i)).getContent());
			}
		}
		return out;
	}

	/** the user scrolls the list to its end and lets it rest: the list's scroll listener hears "idle" there */
	private static void scrollToEnd(ListView lv) {
		// Scrolls half a list height at a time, at most 200 steps, until the last row is visible.
		for (int i = 0; i < 200 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		AppRun.idleFor(100);
		// The list's private mOnScrollListener is read by reflection and called with IDLE.
		AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(lv, "mOnScrollListener");
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the first view of this class under root, or null */
	private static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static String groupKey(ExpandableListView days, int group) {
		// Each group item is a map entry whose key is the day, formatted as yyyy-MM-dd.
		return ((java.util.Map.Entry<String, ArrayList<TopicPicture>>) days.getExpandableListAdapter().getGroup(group)).getKey();
	}

	@SuppressWarnings("unchecked")
	private static List<String> cellIds(ExpandableListView days, int group) {
		List<String> out = new ArrayList<String>();
		// Child 0 of a group holds the whole list of that day's topics.
		for (TopicPicture t : (ArrayList<TopicPicture>) days.getExpandableListAdapter().getChild(group, 0)) {
			out.add(t.getId());
		}
		return out;
	}

	private static List<String> ids(TopicApi.Topic... topics) {
		List<String> out = new ArrayList<String>();
		for (TopicApi.Topic t : topics) {
			out.add(t.id);
		}
		return out;
	}
	/** the follow button of the menu of the topic's row in the Found tab's feed, the menu open */
	private static TextView feedMenuFollowButton(TopicApi.Topic topic) {
		// Index 0 makes MainActivity open on the tab that holds found_tab_love.
		App.getInstance().setCurr_index(0);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		main.findViewById(R.id.found_tab_love).performClick();
		AppRun.idleFor(100);
		// The feed header's prompt text anchors the search; walking up from it reaches the feed's
		// ListView.
		View header = AppRun.viewWithText(main.getWindow().getDecorView(), "分享身边的新鲜事…");
		android.view.ViewParent p = header.getParent();
		while (!(p instanceof ListView)) {
			p = p.getParent();
		}
		final ListView feed = (ListView) p;
		AppRun.waitForRows(feed, 1);
		// Position 0 is the header, so the topic's row is at position 1.
		assertEquals(topic.id, ((SquareItem) feed.getItemAtPosition(1)).getId());
		feed.setSelection(1);
		AppRun.idleFor(100);
		// Child indexes count from the first visible position, so position 1 is at child 1 minus
		// that position.
		View row = feed.getChildAt(1 - feed.getFirstVisiblePosition());
		row.findViewById(R.id.more_operation_iv).performClick();
		AppRun.idleFor(100);
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.follow_btn);
	}

	/**
	 * Waits until the label shows exactly this text.
	 */
	private static void waitForLabel(final TextView label, final String text) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(label.getText().toString());
			}
		});
	}
}
