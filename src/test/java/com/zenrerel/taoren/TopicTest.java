/*
 * Robolectric tests of topics: posting through ReleaseActivity and the LovesService upload queue,
 * the feed and circle lists, and the topic page with likes, comments, replies, deletion, pictures
 * and video. setUp restarts the backend, drops the preference singleton so the service made next
 * creates it, and clears the location manager's static instance. Members are created on the
 * server, and login returns the logged-in uid. Topics are seeded through TopicApi, and after each
 * action the server State is read or polled. The queue tests drive the service directly through
 * send and watch its queue and posting flag.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.stub.ThemeApi;
import com.zenrerel.stub.TopicApi;
import com.zenrerel.taoren.bean.PostBean;
import com.zenrerel.taoren.bean.TopicComment;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Topics: posting through ReleaseActivity and LovesService, the topic page, comments, likes, pictures, video. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	/**
	 * The LovesService made in setUp. The queue tests call it directly and read its queue and
	 * posting flag.
	 */
	private LovesService service;

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// the service is the first to ask for the preference store in this process
		service = AppRun.lovesService();
		// the location stand-in keeps the context of the application it was first asked from
		java.lang.reflect.Field instance = com.tencent.map.geolocation.TencentLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void postingATopicWithTwoPicturesUploadsThemAndItShowsInTheFeedAndTheCircle() throws Exception {
		// A circle made by another member. Its id is passed as loveid so the post lands in that
		// circle.
		ThemeApi.Theme circle = ThemeApi.addCircle(member("13500000101", "摄影组长"), "街拍组", "城市街头", "", "4");
		String me = login("13500000102", "快门");
		// a fix on the device; the place list then offers to hide it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// the two pictures as the gallery hands them on
		selectPicture(FoundTest.picture("street1.jpg"));
		selectPicture(FoundTest.picture("street2.jpg"));
		// gallerySelect "ok" marks the screen as coming from the gallery. The grid then shows the
		// two pictures plus one more cell.
		ReleaseActivity release = AppRun.launch(ReleaseActivity.class,
				new Intent().putExtra("loveid", circle.id).putExtra("gallerySelect", "ok"));
		AppRun.idleFor(100);
		assertEquals(3, ((GridView) release.findViewById(R.id.gridView)).getAdapter().getCount());

		release.findViewById(R.id.place_rl).performClick();
		// The place chooser is started for a result. It is launched by hand and its result is fed
		// back.
		Intent choose = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(ChoosePlaceActivity.class.getName(), choose.getComponent().getClassName());
		ChoosePlaceActivity place = AppRun.launch(ChoosePlaceActivity.class, choose);
		AppRun.idleFor(100);
		ListView places = (ListView) place.findViewById(R.id.place_lv);
		// The first place entry hides the location and finishes the chooser at once.
		places.performItemClick(null, 0, 0);
		assertTrue(place.isFinishing());
		shadowOf(release).receiveResult(choose, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("不显示地理位置", ((TextView) release.findViewById(R.id.place_tv)).getText().toString());

		((EditText) release.findViewById(R.id.content_et)).setText("雨后的街角");
		release.findViewById(R.id.sendBtn).performClick();
		final TopicApi.Topic posted = waitForTopicBy(me, "雨后的街角");
		assertEquals(circle.id, posted.themeid);
		// With the location hidden the place text is empty, but the fix's longitude is still sent.
		assertEquals("", posted.location);
		assertEquals(121.47, posted.lon, 0.001);
		assertEquals(2, posted.pictures.size());
		for (TopicApi.Picture picture : posted.pictures) {
			// The file key is the last path segment of the url, and each key must be in the file
			// store.
			String key = picture.url.substring(picture.url.lastIndexOf('/') + 1);
			synchronized (State.get()) {
				assertNotNull(State.get().files.get(key));
			}
			// Each uploaded picture reports a width of 64.
			assertEquals("64", picture.width);
		}
		// Posting empties the release image list.
		assertTrue(App.getInstance().getReleaseImages().isEmpty());

		// the feed and the circle list it
		App.getInstance().setCurr_index(0);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		main.findViewById(R.id.found_tab_love).performClick();
		AppRun.idleFor(100);
		// The feed is the list that holds the prompt text view. Position 0 is that header, so the
		// post sits at 1 with its two thumbnails.
		ListView feed = (ListView) ancestor(AppRun.viewWithText(main.getWindow().getDecorView(), "分享身边的新鲜事…"));
		AppRun.waitForRows(feed, 1);
		assertEquals(posted.id, ((SquareItem) feed.getItemAtPosition(1)).getId());
		assertEquals(2, ((SquareItem) feed.getItemAtPosition(1)).getThumb().size());
		// The circle's own page also lists the same topic at position 1.
		NewLoveDetail detail = AppRun.launch(NewLoveDetail.class,
				new Intent().putExtra("id", circle.id).putExtra("title", circle.title));
		ListView topics = ((PullToRefreshListView) detail.findViewById(R.id.lv_item_loves)).getRefreshableView();
		AppRun.waitForRows(topics, 1);
		assertEquals(posted.id, ((SquareItem) topics.getItemAtPosition(1)).getId());
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		login("13500000201", "空空");
		// hasPic false makes a text post, which is refused when the content is empty, and the
		// screen stays open.
		ReleaseActivity text = AppRun.launch(ReleaseActivity.class,
				new Intent().putExtra("loveid", "96").putExtra("hasPic", false));
		text.findViewById(R.id.sendBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());

		// Without the hasPic extra the screen asks for a picture even when there is text.
		ReleaseActivity pictures = AppRun.launch(ReleaseActivity.class, new Intent().putExtra("loveid", "96"));
		((EditText) pictures.findViewById(R.id.content_et)).setText("没有图");
		pictures.findViewById(R.id.sendBtn).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(pictures.isFinishing());
		// After half a second the service queue is still empty, since neither refusal handed a
		// post on.
		AppRun.idleFor(500);
		assertTrue(service.getPosts().isEmpty());
	}

	@Test
	public void backFromThePostScreenPicksPicturesForTheSameCircle() throws Exception {
		login("13500000301", "回头");
		selectPicture(FoundTest.picture("back.jpg"));
		ReleaseActivity release = AppRun.launch(ReleaseActivity.class, new Intent().putExtra("loveid", "96"));
		// Back returns to the gallery to choose pictures for the same circle, with loveid 96 and
		// gtype tpost.
		release.findViewById(R.id.backBtn).performClick();
		Intent gallery = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("96", gallery.getStringExtra("loveid"));
		assertEquals("tpost", gallery.getStringExtra("gtype"));
	}

	@Test
	public void topicPageShowsItsContentPicturesAuthorLikesAndCommentsPageByPage() {
		State.Member author = member("13500000401", "旅行家");
		TopicApi.Topic topic = pictureTopic(author, "96", "洱海边的日落", 2);
		// Seven likers and 27 comments by the author. The likers' mobiles run from 13500000421 to
		// 13500000427, so none matches the reader's.
		for (int i = 1; i <= 7; i++) {
			TopicApi.addLike(member("1350000042" + i, "赞友" + i), topic);
		}
		for (int i = 1; i <= 27; i++) {
			TopicApi.addComment(author, topic, "", "补充第" + i + "点");
		}
		login("13500000403", "读者");
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		ListView list = (ListView) page.findViewById(R.id.lv);
		// The first page holds 25 comments.
		AppRun.waitForRows(list, 25);
		List<String> texts = AppRun.texts(page.getWindow().getDecorView());
		assertTrue(texts.contains("旅行家"));
		assertTrue(texts.contains("洱海边的日落"));
		assertTrue(texts.contains("关注"));
		assertEquals("7", ((TextView) page.findViewById(R.id.like_num_tv)).getText().toString());
		AppRun.idleFor(100);
		// six faces and "more"
		LinearLayout faces = (LinearLayout) page.findViewById(R.id.like_content_ll);
		assertEquals(7, faces.getChildCount());
		// The seventh child is the more entry. It opens the likers list with the topic id and the
		// like count.
		faces.getChildAt(6).performClick();
		Intent likers = AppRun.nextIntent();
		assertEquals(LikeUsersActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals(topic.id, likers.getStringExtra("tid"));
		assertEquals("7", likers.getStringExtra("likes"));
		// the pictures as a grid
		assertEquals(1, ((LinearLayout) page.findViewById(R.id.image_content_ll)).getChildCount());

		// comments newest first, floors counting down, 25 a page
		TopicComment.Comment newest = (TopicComment.Comment) list.getItemAtPosition(1);
		assertEquals("补充第27点", newest.content);
		assertEquals("27", newest.lcid);
		// The end of the list loads the last two comments: 25 + 2 = 27 rows, with the oldest at 27
		// and floor 1.
		scrollToEnd(list);
		AppRun.waitForRows(list, 27);
		assertEquals("补充第1点", ((TopicComment.Comment) list.getItemAtPosition(27)).content);
		assertEquals("1", ((TopicComment.Comment) list.getItemAtPosition(27)).lcid);
	}

	@Test
	public void onTheTopicPageMembersLikeCommentReplyAndDeleteTheirComment() {
		State.Member author = member("13500000501", "厨师");
		TopicApi.Topic topic = TopicApi.addTopic(author, "96", "今天做了红烧肉");
		TopicApi.Comment theirs = TopicApi.addComment(author, topic, "", "欢迎来尝");
		String me = login("13500000502", "食客");
		final TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		final ListView list = (ListView) page.findViewById(R.id.lv);
		AppRun.waitForRows(list, 1);
		final TextView likes = (TextView) page.findViewById(R.id.like_num_tv);
		assertEquals("0", likes.getText().toString());

		// Each tap on the count toggles my like, on screen and on the server: 0, then 1, then 0.
		likes.performClick();
		waitForText(likes, "1");
		assertTrue(topic.likedBy(me));
		likes.performClick();
		waitForText(likes, "0");
		assertFalse(topic.likedBy(me));

		// a comment
		EditText input = (EditText) page.findViewById(R.id.content_et);
		// A sent comment shows at position 1, newest first, and is also first in the server's
		// list.
		input.setText("看着就香");
		page.findViewById(R.id.send_btn).performClick();
		AppRun.waitForRows(list, 2);
		assertEquals("看着就香", ((TopicComment.Comment) list.getItemAtPosition(1)).content);
		assertEquals("看着就香", TopicApi.commentsOn(topic.id).get(0).content);

		// a reply to the author's comment
		row(list, 2).findViewById(R.id.topic_del_img).performClick();
		// Row 2 is the author's comment. Its button does not delete it; instead it sets the input
		// to reply to the author, as the hint shows.
		assertEquals("回复厨师", input.getHint().toString());
		input.setText("明天还做吗");
		page.findViewById(R.id.send_btn).performClick();
		AppRun.waitForRows(list, 3);
		TopicApi.Comment reply = TopicApi.commentsOn(topic.id).get(0);
		assertEquals("明天还做吗", reply.content);
		// The reply carries the author's uid as cuid, and the row shows the author's nickname.
		assertEquals(author.uid, reply.cuid);
		assertEquals("厨师", ((TopicComment.Comment) list.getItemAtPosition(1)).cnickname);

		// my own comment can be deleted, the author's only replied to
		row(list, 1).findViewById(R.id.topic_del_img).performClick();
		// Row 1 is my reply, the newest comment. After the confirm dialog its button deletes it,
		// leaving my first comment and the author's.
		AppRun.clickInDialog("确定");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		List<TopicApi.Comment> left = TopicApi.commentsOn(topic.id);
		assertEquals(2, left.size());
		assertEquals("看着就香", left.get(0).content);
		assertEquals(theirs.id, left.get(1).id);
	}

	@Test
	public void twoCommentsDeletedBeforeEitherAnswerLeaveTheRightOne() {
		State.Member author = member("13500000511", "茶农");
		TopicApi.Topic topic = TopicApi.addTopic(author, "96", "新茶上市");
		TopicApi.Comment theirs = TopicApi.addComment(author, topic, "", "欢迎品尝");
		String me = login("13500000512", "茶客");
		// My two comments come after the author's, so row 1 is the second, row 2 the first and row
		// 3 the author's.
		TopicApi.addComment(State.get().member(me), topic, "", "第一杯");
		TopicApi.addComment(State.get().member(me), topic, "", "第二杯");
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		final ListView list = (ListView) page.findViewById(R.id.lv);
		AppRun.waitForRows(list, 3);
		// Both row views are taken before any delete. The second delete is confirmed before the
		// first has come back, so the page must match each click to its own comment.
		View newest = row(list, 1);
		View older = row(list, 2);
		newest.findViewById(R.id.topic_del_img).performClick();
		AppRun.clickInDialog("确定");
		older.findViewById(R.id.topic_del_img).performClick();
		AppRun.clickInDialog("确定");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		assertEquals(1, TopicApi.commentsOn(topic.id).size());
		// Only the author's comment is left, both on the server and at position 1.
		assertEquals(theirs.id, ((TopicComment.Comment) list.getItemAtPosition(1)).id);
	}

	@Test
	public void aCommentWrittenFromTheFeedRowGoesToItsTopic() {
		State.Member author = member("13500000601", "园丁");
		TopicApi.Topic topic = TopicApi.addTopic(author, "96", "院子里的花开了");
		String me = login("13500000602", "路过的");
		App.getInstance().setCurr_index(0);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		main.findViewById(R.id.found_tab_love).performClick();
		AppRun.idleFor(100);
		ListView feed = (ListView) ancestor(AppRun.viewWithText(main.getWindow().getDecorView(), "分享身边的新鲜事…"));
		AppRun.waitForRows(feed, 1);
		View row = row(feed, 1);
		assertEquals(topic.id, ((SquareItem) feed.getItemAtPosition(1)).getId());
		// The row's comment button opens the comment editor for that topic.
		row.findViewById(R.id.comment_iv).performClick();
		Intent write = AppRun.nextIntent();
		assertEquals(CommentEditActivity.class.getName(), write.getComponent().getClassName());
		CommentEditActivity edit = AppRun.launch(CommentEditActivity.class, write);
		((EditText) edit.findViewById(R.id.content_et)).setText("真好看");
		edit.findViewById(R.id.send_btn).performClick();
		final Activity editing = edit;
		// The editor finishes once the comment is sent.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editing.isFinishing();
			}
		});
		TopicApi.Comment comment = TopicApi.commentsOn(topic.id).get(0);
		assertEquals("真好看", comment.content);
		assertEquals(me, comment.uid);
		// the feed row shows it
		AppRun.idleFor(100);
		// After idling, the feed row shows a count of one and this comment as its newest.
		assertEquals("1", ((SquareItem) feed.getItemAtPosition(1)).getComments());
		assertEquals("真好看", ((SquareItem) feed.getItemAtPosition(1)).getNewComment().get(0).get("content"));
	}

	@Test
	public void theAuthorSharesAndDeletesTheTopic() {
		String me = login("13500000701", "作者");
		TopicApi.Topic topic = TopicApi.addTopic(State.get().member(me), "201", "周末在公园野餐");
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		// Zero rows means the page has loaded with no comments. For the author, the action reads
		// delete.
		AppRun.waitForRows((ListView) page.findViewById(R.id.lv), 0);
		final TextView action = (TextView) page.findViewById(R.id.attention_tv);
		waitForText(action, "删除");

		// The share dialog is awaited until it has a share entry, then dismissed.
		page.findViewById(R.id.share_iv).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈") != null;
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// After confirmation the action button deletes the topic: a toast shows, the page
		// finishes, and the server no longer has the topic.
		page.findViewById(R.id.attention_iv).performClick();
		AppRun.clickInDialog("确定");
		assertEquals("话题删除成功", AppRun.toast());
		assertTrue(page.isFinishing());
		assertNull(TopicApi.topic(topic.id));
	}

	@Test
	public void likeUsersListsWhoLikedTheTopic() {
		State.Member author = member("13500000801", "歌手");
		TopicApi.Topic topic = TopicApi.addTopic(author, "96", "新歌试听");
		TopicApi.addLike(member("13500000802", "老歌迷"), topic);
		TopicApi.addLike(member("13500000803", "新歌迷"), topic);
		login("13500000804", "听众");
		LikeUsersActivity likers = AppRun.launch(LikeUsersActivity.class,
				new Intent().putExtra("tid", topic.id).putExtra("likes", "2"));
		ListView list = (ListView) likers.findViewById(R.id.lv);
		AppRun.waitForRows(list, 2);
		List<String> texts = AppRun.texts(likers.getWindow().getDecorView());
		assertTrue(texts.contains("2人觉得很赞"));
		// The later liker is listed first.
		assertTrue(texts.indexOf("新歌迷") < texts.indexOf("老歌迷"));
	}

	@Test
	public void picturesOpenFullScreenAndPageThrough() {
		TopicApi.Topic topic = pictureTopic(member("13500000901", "画家"), "96", "三幅新画", 3);
		login("13500000902", "看画的");
		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		final LinearLayout images = (LinearLayout) page.findViewById(R.id.image_content_ll);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return images.getChildCount() > 0;
			}
		});
		// the second picture of the grid
		LinearLayout grid = (LinearLayout) images.getChildAt(0);
		((LinearLayout) grid.getChildAt(0)).getChildAt(1).performClick();
		// The viewer intent carries the tapped position, 1, and the full url list.
		Intent open = AppRun.nextIntent();
		assertEquals(PictureViewerActivity.class.getName(), open.getComponent().getClassName());
		PictureParams params = (PictureParams) open.getSerializableExtra("PictureParams");
		assertEquals(1, params.getPosition());
		assertEquals(topic.pictures.get(1).url, params.getImageUrlList().get(1));

		PictureViewerActivity viewer = AppRun.launch(PictureViewerActivity.class, open);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Paging to 2 moves the current item.
		pager.setCurrentItem(2);
		AppRun.idleFor(500);
		assertEquals(2, pager.getCurrentItem());
		// a tap closes it
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// A down and an up at one spot 50 ms apart make a tap. Idling gives the viewer time to
		// react and finish.
		AppRun.idleFor(1000);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aTopicsVideoPlaysOverThePlayer() {
		TopicApi.Topic topic = new TopicApi.Topic();
		topic.themeid = "96";
		topic.content = "海浪的声音";
		// Type 2 with a video. times is in milliseconds, so 15000 is shown as 00:15.
		topic.typeid = "2";
		topic.video = new TopicApi.Video();
		topic.video.fileurl = "http://file.cdn.example/waves.mp4";
		topic.video.thumb = "http://file.cdn.example/waves.png";
		topic.video.times = "15000";
		TopicApi.store(topic, member("13500001001", "冲浪者"));
		login("13500001002", "看海的");
		// on wifi the video opens at once
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		TopicDetailActivity page = AppRun.launch(TopicDetailActivity.class, new Intent().putExtra("tid", topic.id));
		final LinearLayout media = (LinearLayout) page.findViewById(R.id.image_content_ll);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return media.getChildCount() > 0;
			}
		});
		assertEquals("00:15", ((TextView) media.findViewById(R.id.video_time_tv)).getText().toString());
		// Tapping the media opens the player with the file url and the topic text.
		media.getChildAt(0).performClick();
		Intent play = AppRun.nextIntent();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(topic.video.fileurl, play.getStringExtra("videoPath"));
		assertEquals("海浪的声音", play.getStringExtra("topicContent"));

		final VideoPlayActivity player = AppRun.launch(VideoPlayActivity.class, play);
		assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("海浪的声音"));
		// Half a second lets the player run through its states.
		AppRun.idleFor(500);
		// prepared, played (the stand-in plays nothing) and done: the play button is back, no error
		assertEquals(View.GONE, player.findViewById(R.id.square_video_progressBar).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.square_play_btn).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aSecondPostWhileOneIsSendingDoesNotSendTheFirstAgain() throws Exception {
		String me = login("13500001101", "连发");
		service.setContext(RuntimeEnvironment.getApplication());
		// The first post is still sending when the second is handed on, and send clears the queue
		// before queuing the second.
		send(me, post("文字的第一条", false));
		assertTrue(service.isTopicPosting());
		// the second, sent while the first one is on its way (ReleaseActivity hands each post on so)
		send(me, post("文字的第二条", false));

		waitForTopicBy(me, "文字的第一条");
		waitForTopicBy(me, "文字的第二条");
		// Idling, a real sleep and idling again give a repeated send time to reach the server from
		// background threads. Exactly two topics then shows that neither was sent twice.
		AppRun.idleFor(1000);
		Thread.sleep(500);
		AppRun.idleFor(1000);
		assertEquals(2, TopicApi.topicsBy(me).size());
		// Both sent posts have left the queue.
		assertTrue(service.getPosts().isEmpty());
	}

	@Test
	public void postsQueuedTogetherEachGetTheirOwnPictures() throws Exception {
		String me = login("13500001201", "双发");
		service.setContext(RuntimeEnvironment.getApplication());
		PostBean a = post("甲组两张", true);
		a.setFiles(paths(FoundTest.picture("a1.jpg"), FoundTest.picture("a2.jpg")));
		PostBean b = post("乙组三张", true);
		b.setFiles(paths(FoundTest.picture("b1.jpg"), FoundTest.picture("b2.jpg"), FoundTest.picture("b3.jpg")));
		// Unlike send, this queues both posts before a single AllInit. Each topic must get only
		// its own pictures, 2 and 3.
		service.clearPosts();
		service.setUid(me);
		service.setPostBean(a);
		service.setPostBean(b);
		service.AllInit();

		assertEquals(2, waitForTopicBy(me, "甲组两张").pictures.size());
		assertEquals(3, waitForTopicBy(me, "乙组三张").pictures.size());
	}

	@Test
	public void aRefusedPostIsNotQueuedTwiceByTheNextAllInit() throws Exception {
		String me = login("13500001301", "重发");
		service.setContext(RuntimeEnvironment.getApplication());
		send(me, post("  ", false)); // the server refuses an empty topic
		waitRefused();
		service.AllInit(); // the saved queue equals the queue in memory
		waitRefused();
		// One entry, not two: the refused post was not added again.
		assertEquals(1, service.getPosts().size());
	}

	@Test
	public void aRefusedPostStaysQueuedWhenTheNextPostIsSent() throws Exception {
		String me = login("13500001401", "再发");
		service.setContext(RuntimeEnvironment.getApplication());
		send(me, post("  ", false));
		waitRefused();
		// as ReleaseActivity hands on the next post
		send(me, post("下一条", false));
		waitForTopicBy(me, "下一条");
		waitRefused();
		// The queue ends with one entry, although send cleared it before handing on the next post.
		assertEquals(1, service.getPosts().size());
	}

	@Test
	public void aQueuedCommentWithoutPicturesGoesToItsTopic() throws Exception {
		State.Member author = member("13500001501", "出题");
		TopicApi.Topic topic = TopicApi.addTopic(author, "96", "说点什么");
		final String me = login("13500001502", "只写字");
		service.setContext(RuntimeEnvironment.getApplication());
		// isComment with ctid and cuid turns the queued post into a comment on the topic,
		// addressed to its author.
		PostBean comment = new PostBean("0", "一句话", "", "", "", "", "0", false, "", "0");
		comment.isComment = true;
		comment.ctid = topic.id;
		comment.cuid = author.uid;
		send(me, comment);
		final String tid = topic.id;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TopicApi.commentsOn(tid).isEmpty();
			}
		});
		assertEquals("一句话", TopicApi.commentsOn(tid).get(0).content);
		// No topic was created from it.
		assertTrue(TopicApi.topicsBy(me).isEmpty());
	}

	/** Hands a post on to the service as ReleaseActivity does: the queue cleared, then AllInit. */
	private void send(String me, PostBean bean) {
		service.clearPosts();
		service.setUid(me);
		service.setPostBean(bean);
		service.AllInit();
	}

	/**
	 * Waits until no queued post is uploading, the service is no longer posting, and a post is
	 * still queued, which is the state after the server refuses one.
	 */
	private void waitRefused() {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (PostBean p : service.getPosts()) {
					if (p.isUploading) {
						return false;
					}
				}
				return !service.isTopicPosting() && !service.getPosts().isEmpty();
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** a topic for the circle-less theme, as ReleaseActivity builds it */
	private static PostBean post(String content, boolean hasPic) {
		return new PostBean("0", content, "96", "", "", "", "0", hasPic, "", "0");
	}

	/**
	 * Absolute paths in argument order, the form setFiles takes.
	 */
	private static ArrayList<String> paths(File... files) {
		ArrayList<String> out = new ArrayList<String>();
		for (File f : files) {
			out.add(f.getAbsolutePath());
		}
		return out;
	}

	/**
	 * Counts data rows only, with headers and footers left out.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** the on-screen view of the list position, scrolled to */
	private static View row(ListView list, int position) {
		// Scrolls the position into view and idles for layout, so the child returned is the row on
		// screen. It is null if that row is not laid out.
		list.setSelection(position);
		AppRun.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void waitForText(final TextView view, final String text) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/**
	 * Creates a member with password pw and returns its server record.
	 */
	private static State.Member member(String mobile, String nickname) {
		return State.get().member(BackendServer.createMember(mobile, "pw", nickname));
	}

	/**
	 * Logs in through the app and returns the uid the app saved in preferences, or an empty string
	 * if none was saved.
	 */
	private static String login(String mobile, String nickname) {
		AppRun.logInAs(mobile, "pw", nickname);
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getString("SP_LOGIN_USERINFO_FOR_UID", "");
	}

	/** a topic with n pictures already on the file host */
	private static TopicApi.Topic pictureTopic(State.Member author, String themeid, String content, int n) {
		// Each picture file goes into the server's file store under a key made unique with
		// nanoTime, holding four bytes typed as image/jpeg, and the picture's url ends in that
		// key. Width and height are kept as strings.
		TopicApi.Topic t = new TopicApi.Topic();
		t.themeid = themeid;
		t.content = content;
		synchronized (State.get()) {
			for (int i = 0; i < n; i++) {
				State.StoredFile f = new State.StoredFile();
				f.key = "test" + System.nanoTime() + ".jpg";
				f.bytes = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 };
				f.contentType = "image/jpeg";
				State.get().files.put(f.key, f);
				TopicApi.Picture p = new TopicApi.Picture();
				p.url = "http://file.cdn.example/" + f.key;
				p.width = "640";
				p.height = "480";
				t.pictures.add(p);
			}
		}
		return TopicApi.store(t, author);
	}

	/** a picture chosen in the gallery: in the selected and the release lists, as GallerySelectActivity leaves it */
	private static void selectPicture(File file) {
		String path = file.getAbsolutePath();
		Image image = new Image(0, file.getName(), file.getName(), "image/jpeg", path, Uri.fromFile(file), MD5.md5(path));
		image.setSelected(true);
		App.getInstance().getSelectedImageList().add(image);
		App.getInstance().getReleaseImages().add(image);
	}

	/** waits until the member's topic with this text is posted */
	private static TopicApi.Topic waitForTopicBy(final String uid, final String content) {
		// A one-element array holds the result because the anonymous Callable can only capture
		// final locals. When two topics share the text, the last match wins.
		final TopicApi.Topic[] found = new TopicApi.Topic[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (State.get()) {
					for (TopicApi.Topic t : TopicApi.topicsBy(uid)) {
						if (t.content.equals(content)) {
							found[0] = t;
						}
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** flings the list to its end; it reports the scroll states the way a finger does */
	private static void scrollToEnd(ListView list) {
		// Smooth-scrolls to the last position, then runs three seconds of looper time so the
		// scroll can finish.
		list.smoothScrollToPosition(list.getCount() - 1);
		AppRun.idleFor(3000);
	}

	private static View ancestor(View view) {
		// Walks up to the nearest enclosing ListView, and returns null when there is none.
		android.view.ViewParent p = view.getParent();
		while (p != null && !(p instanceof ListView)) {
			p = p.getParent();
		}
		return (View) p;
	}
}
