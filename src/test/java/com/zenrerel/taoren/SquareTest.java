/*
 * Robolectric tests that log a member into the main activity and drive its bottom tabs and the
 * Square page: the paged services list, its sex, price and mine filters, the banner header, the
 * menu, search and each row's actions. setUp resets the in-process backend, the chat session, the
 * preference singleton and the info and order stores, then creates three members whose uids the
 * tests use as service owners. Each test seeds services through InfoApi before opening the screen.
 * Loading is asynchronous, so results are polled with AppRun.waitFor rather than read at once.
 * Robolectric records started activities without running them, so a test takes the next intent,
 * launches that screen itself and feeds any result back with receiveResult.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenrerel.fragment.FoundMainFragment;
import com.zenrerel.fragment.NewsFragment;
import com.zenrerel.fragment.SquareFragment;
import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.InfoApi;
import com.zenrerel.stub.OrderApi;
import com.zenrerel.stub.State;
import com.zenrerel.taoren.bean.UserInfoBean;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.RollViewPager;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
import com.zenrerel.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen's tabs and the Square tab: the services list, filters, banner, menu, search and row actions. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	/**
	 * Uids returned by createMember. me is the member openSquare logs in with; man and woman own
	 * the other services.
	 */
	private String man;
	private String woman;
	private String me;

	@Before
	public void setUp() {
		// The backend goes up first so the member creation below reaches it.
		AppRun.backend();
		// Ends any chat session an earlier test left open.
		EMChatManager.getInstance().logout(null);
		// Drops the preference singleton so no login or saved state carries over from an earlier
		// test.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		InfoApi.clear();
		OrderApi.clear();
		man = BackendServer.createMember("13910000001", "pw-man", "阿亮");
		woman = BackendServer.createMember("13910000002", "pw-woman", "小美");
		me = BackendServer.createMember("13910000003", "pw-me", "我自己");
		// Member fields are changed under the state's own lock, as the other State edits in these
		// tests are.
		synchronized (State.get()) {
			// Sex 1 for man and me and 2 for woman is what the women and men filters split on.
			// Level 1 keeps me below Lv3, so a single published service already reaches the limit.
			State.get().member(man).sex = "1";
			State.get().member(woman).sex = "2";
			State.get().member(me).sex = "1";
			State.get().member(me).lv = "1";
		}
	}

	@Test
	public void startTabFollowsCurrIndexAndTabsSwitch() {
		// the circles page binds the app's LovesService, which runs as on a device (its onCreate
		// takes the preference singleton, so that is made with the app first)
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		AppRun.bindsService(LovesService.class);
		// curr_index picks the tab main opens on, and 2 gives the news page. Each tab click then
		// writes its own index back: found 0, square 1, me 3.
		App.getInstance().setCurr_index(2);
		MainActivity main = AppRun.logInToMain("13910000003", "pw-me");
		assertTrue(shown(main) instanceof NewsFragment);
		main.findViewById(R.id.main_tab_found).performClick();
		assertTrue(shown(main) instanceof FoundMainFragment);
		assertEquals(0, App.getInstance().getCurr_index());
		main.findViewById(R.id.main_tab_square).performClick();
		assertTrue(shown(main) instanceof SquareFragment);
		assertEquals(1, App.getInstance().getCurr_index());
		main.findViewById(R.id.main_tab_me).performClick();
		assertTrue(shown(main) instanceof UserInfoFragment);
		assertEquals(3, App.getInstance().getCurr_index());
	}

	@Test
	public void tabsKeepTheirPagesAndAnEditFromTheSquareSavesAfterTheMeTab() {
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		AppRun.bindsService(LovesService.class);
		InfoApi.publish(man, "周末人像摄影", "200", "小时", "摄影");
		InfoApi.publish(me, "我的服务", "20", "次", "跑腿");
		// The app opens on the Me tab, and the square page is reached only by the tab click that
		// follows.
		App.getInstance().setCurr_index(3);
		MainActivity main = AppRun.logInToMain("13910000003", "pw-me");
		main.findViewById(R.id.main_tab_square).performClick();
		// The ListView is kept here so a later check can tell whether coming back to the tab
		// reuses it.
		final ListView lv = squareList(main);
		waitRows(lv, 2);

		// The found tab is clicked twice. The second click, on a tab already shown, must leave its
		// page in place, which is checked through creat_tv below.
		main.findViewById(R.id.main_tab_found).performClick();
		main.findViewById(R.id.main_tab_found).performClick();
		final View found = shown(main).getView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.findViewById(R.id.creat_tv) != null;
			}
		});
		// Switching the found page's inner tabs away and back must still leave creat_tv shown.
		found.findViewById(R.id.found_tab_activities).performClick();
		found.findViewById(R.id.found_tab_quan).performClick();
		AppRun.idleFor(0);
		assertTrue(found.findViewById(R.id.creat_tv).isShown());

		main.findViewById(R.id.main_tab_square).performClick();
		// The same ListView instance with both rows still in it shows the square page was kept
		// while hidden, not rebuilt.
		assertEquals(lv, squareList(main));
		assertEquals(2, rows(lv).size());
		// Row 0 is my own service, because the list is newest first and mine was published last.
		// Its action button opens the edit form.
		row(lv, 0).findViewById(R.id.attention_iv).performClick();
		Intent edit = AppRun.nextIntent();
		// The form is launched by hand from the recorded intent and fills itself from the server,
		// so the old title is awaited before it is edited.
		final MyInfoActivity form = (MyInfoActivity) AppRun.launch(MyInfoActivity.class, edit);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的服务".equals(((EditText) form.findViewById(R.id.title_et)).getText().toString());
			}
		});
		((EditText) form.findViewById(R.id.title_et)).setText("我的服务（改过）");
		// Saving asks for confirmation in a dialog, and the wait makes sure the confirm button
		// exists before it is clicked.
		form.findViewById(R.id.s_iv).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.dialogView() != null && ShadowDialog.getLatestDialog().isShowing()
						&& AppRun.viewWithText(AppRun.dialogView(), "确定") != null;
			}
		});
		AppRun.clickInDialog("确定");
		// Hands the form's result code back to main as the return from the edit, with no data
		// intent. The square list is then expected to reload with the new title.
		shadowOf(main).receiveResult(edit, shadowOf(form).getResultCode(), null);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的服务（改过）".equals(rows(lv).get(0).title);
			}
		});
		// The result must not move main away from the square page.
		assertTrue(shown(main) instanceof SquareFragment);
	}

	@Test
	public void squareListsServicesWithPagingAndPullToRefresh() {
		// Thirty services with alternating owners. The list is newest first, so the title numbered
		// 30 leads.
		for (int i = 1; i <= 30; i++) {
			InfoApi.publish(i % 2 == 0 ? man : woman, "服务" + i, "10", "小时", "跑腿");
		}
		final ListView lv = squareList(openSquare());
		// A page is 25 rows: titles 30 down to 6, since 30 - 25 + 1 = 6.
		assertEquals(25, rows(lv).size());
		assertEquals("服务30", rows(lv).get(0).title);
		assertEquals("服务6", rows(lv).get(24).title);

		// Reaching the end loads the remaining five, ending with title 1.
		scrollToEnd(lv);
		waitRows(lv, 30);
		assertEquals("服务1", rows(lv).get(29).title);

		// This service is published after the list loaded, so only a refresh can show it.
		InfoApi.publish(man, "新来的服务", "0", "次", "跑腿");
		// Scrolls back up, for at most 200 steps, until the first row is in view. The extra step
		// after the loop settles the list at its very top, where the drag below begins.
		for (int i = 0; i < 200 && lv.getFirstVisiblePosition() > 0; i++) {
			lv.scrollListBy(-lv.getHeight() / 2);
		}
		lv.scrollListBy(-lv.getHeight() / 2);
		pullDown(ptrOf(lv));
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新来的服务".equals(rows(lv).get(0).title);
			}
		});
		// The refresh replaces the rows with a fresh first page, so there are 25 rows, not 31.
		assertEquals(25, rows(lv).size());
	}

	@Test
	public void filterDialogAndMineToggleReloadTheList() {
		// One paid service from man, one free service (price 0) from woman, and one of my own.
		InfoApi.publish(man, "他的收费服务", "80", "小时", "摄影");
		InfoApi.publish(woman, "她的免费服务", "0", "次", "家教");
		InfoApi.publish(me, "我的服务", "20", "次", "跑腿");
		MainActivity main = openSquare();
		final ListView lv = squareList(main);
		assertEquals(3, rows(lv).size());

		// The Dialog captured here is used again for the later choices, so each filterBtn press
		// must show this same dialog again.
		main.findViewById(R.id.filterBtn).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter.isShowing());
		filter.findViewById(R.id.women_btn).performClick();
		// the rows are dropped at once, and the list is told so (no stale rows, no "adapter changed" error)
		assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertFalse(filter.isShowing());
		// The women filter keeps only the service of the member with sex 2.
		assertEquals(titles("她的免费服务"), waitTitles(lv, 1));

		main.findViewById(R.id.filterBtn).performClick();
		filter.findViewById(R.id.men_btn).performClick();
		// The men filter keeps both owners with sex 1, newest first, so mine comes before man's.
		assertEquals(titles("我的服务", "他的收费服务"), waitTitles(lv, 2));
		main.findViewById(R.id.filterBtn).performClick();
		// The free filter keeps only the service priced 0.
		filter.findViewById(R.id.free_btn).performClick();
		assertEquals(titles("她的免费服务"), waitTitles(lv, 1));
		main.findViewById(R.id.filterBtn).performClick();
		filter.findViewById(R.id.all_btn).performClick();
		assertEquals(3, waitTitles(lv, 3).size());

		// The menu's mine toggle works apart from the dialog. The first press leaves only my
		// service and the second brings back all three, with the label switching each time. Each
		// press empties the list at once before the reload, as the dialog choices do.
		main.findViewById(R.id.btn_sq_menu).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sq_menu).getVisibility());
		main.findViewById(R.id.filter_ll).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.sq_menu).getVisibility());
		assertEquals("全部", ((TextView) main.findViewById(R.id.my_filter_tv)).getText().toString());
		assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals(titles("我的服务"), waitTitles(lv, 1));
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.filter_ll).performClick();
		assertEquals("我的", ((TextView) main.findViewById(R.id.my_filter_tv)).getText().toString());
		assertEquals(3, waitTitles(lv, 3).size());
	}

	@Test
	public void bannerShowsTheSeededBannersAndATapOpensItsScreen() {
		MainActivity main = openSquare();
		final ListView lv = squareList(main);
		// The banner header is added asynchronously, so the wait is on the header count.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getHeaderViewsCount() > 0;
			}
		});
		View header = headerWithPager(lv);
		assertEquals("淘人指南：发布你的第一个服务", ((TextView) header.findViewById(R.id.top_news_title)).getText().toString());
		// Two seeded banners give one indicator dot and one pager page each.
		assertEquals(2, ((ViewGroup) header.findViewById(R.id.dots_ll)).getChildCount());
		// The pager is the first child of the viewpager container inside the header.
		RollViewPager pager = (RollViewPager) ((ViewGroup) header.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent web = AppRun.nextIntent();
		assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
		assertEquals("http://link.example/square/guide", web.getStringExtra("url"));
		assertEquals("淘人指南：发布你的第一个服务", web.getStringExtra("title"));
		assertTrue(web.getBooleanExtra("hasMore", false));
	}

	@Test
	public void menuEntriesOpenTheirScreensAndPublishFollowsTheLimit() {
		MainActivity main = openSquare();
		// Pairs of a menu entry's id name and the activity it must start. getIdentifier resolves
		// each name to its R id at run time, so the loop can work from strings.
		String[][] entries = { { "qrcode_ll", CaptureActivity.class.getName() }, { "order_ll", OrderListActivity.class.getName() },
				{ "wallet_ll", WalletActivity.class.getName() } };
		for (String[] entry : entries) {
			main.findViewById(R.id.btn_sq_menu).performClick();
			main.findViewById(main.getResources().getIdentifier(entry[0], "id", main.getPackageName())).performClick();
			assertEquals(entry[1], AppRun.nextIntent().getComponent().getClassName());
			// Each of these menu entries also hides the menu.
			assertEquals(View.GONE, main.findViewById(R.id.sq_menu).getVisibility());
		}

		// With no service yet, publishing opens the form for a new one, so iid is empty.
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.me_ll).performClick();
		Intent publish = AppRun.nextIntent();
		assertEquals(MyInfoActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("", publish.getStringExtra("iid"));

		// With one service at level 1 the limit of one is reached: the dialog shows and no
		// activity is started.
		InfoApi.publish(me, "已经发布的服务", "0", "次", "跑腿");
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.me_ll).performClick();
		assertTrue(waitDialogText("发布数量已达上限,等级Lv3以下只能发布1条服务信息。"));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void publishLimitIsOneBelowLv3AndFiveFromLv3() {
		// At level 3 the limit is five. With one service the form still opens; after four more,
		// five in all, the limit message shows.
		synchronized (State.get()) {
			State.get().member(me).lv = "3";
		}
		InfoApi.publish(me, "第一条", "0", "次", "跑腿");
		MainActivity main = openSquare();
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.me_ll).performClick();
		assertEquals(MyInfoActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		for (int i = 2; i <= 5; i++) {
			InfoApi.publish(me, "第" + i + "条", "0", "次", "跑腿");
		}
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.me_ll).performClick();
		assertTrue(waitDialogText("发布数量已达上限,最多只能发布5条服务信息。"));
	}

	@Test
	public void searchShowsHotTagsFindsTagsAndOpensTheTagList() {
		// Two services share the first tag, one of them carrying a second tag as well, and a third
		// service has another tag.
		InfoApi.publish(man, "人像摄影", "100", "小时", "摄影");
		InfoApi.publish(woman, "婚礼摄影", "300", "次", "摄影", "化妆");
		InfoApi.publish(woman, "数学家教", "0", "次", "家教");
		MainActivity main = openSquare();
		main.findViewById(R.id.top_title_tv).performClick();
		// The search screen is launched from the intent that the title click recorded.
		final InfoSearchActivity search = (InfoSearchActivity) AppRun.launch(InfoSearchActivity.class, AppRun.nextIntent());
		final GridView hot = (GridView) search.findViewById(R.id.hot_gv);
		// Hot tags come from the server, so the grid is awaited until it holds six entries. The
		// skill grid then holds four.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() == 6;
			}
		});
		assertEquals(4, ((GridView) search.findViewById(R.id.skill_gv)).getAdapter().getCount());
		// A hot tag opens the tag list as a category, with iscate set to 1.
		hot.performItemClick(null, 0, 0);
		Intent cate = AppRun.nextIntent();
		assertEquals(UserInfoTagActivity.class.getName(), cate.getComponent().getClassName());
		assertEquals("摄影", cate.getStringExtra("tag"));
		assertEquals("1", cate.getStringExtra("iscate"));

		EditText bar = (EditText) search.findViewById(R.id.search_bar);
		bar.setText("摄");
		final ListView results = (ListView) search.findViewById(R.id.s_lv);
		// More than one adapter entry is awaited because the last entry is a footer row, which the
		// next test taps.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null && results.getAdapter().getCount() > 1;
			}
		});
		// Extra idle time lets any remaining delayed work run before visibility is checked.
		AppRun.idleFor(1000);
		assertEquals(View.VISIBLE, results.getVisibility());
		// The first result names the tag and its two services. Clicking it opens the tag list
		// without iscate, which tells a keyword result apart from a hot tag.
		assertEquals("摄影（2个服务）", ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
		results.performItemClick(null, 0, 0);
		Intent byTag = AppRun.nextIntent();
		assertEquals("摄影", byTag.getStringExtra("tag"));
		assertFalse(byTag.hasExtra("iscate"));

		// an empty keyword goes back to the tag panels without a search
		bar.setText("  ");
		// A keyword of only spaces counts as empty: the tips come back, and the results and the
		// clear icon are hidden.
		assertEquals(View.VISIBLE, search.findViewById(R.id.s_tips).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.del_iv).getVisibility());

		// The tag list, launched from the result's intent, shows back but not filter, and lists
		// the two tagged services newest first.
		UserInfoTagActivity tagList = AppRun.launch(UserInfoTagActivity.class, byTag);
		assertEquals("摄影", ((TextView) tagList.findViewById(R.id.top_title_tv)).getText().toString());
		assertEquals(View.VISIBLE, tagList.findViewById(R.id.backBtn).getVisibility());
		assertEquals(View.GONE, tagList.findViewById(R.id.filterBtn).getVisibility());
		ListView tagged = ((PullToRefreshListView) tagList.findViewById(R.id.lv_item_loves)).getRefreshableView();
		assertEquals(titles("婚礼摄影", "人像摄影"), waitTitles(tagged, 2));
	}

	@Test
	public void tappingTheFooterBelowSearchResultsOpensNothing() {
		InfoApi.publish(man, "人像摄影", "100", "小时", "摄影");
		MainActivity main = openSquare();
		main.findViewById(R.id.top_title_tv).performClick();
		InfoSearchActivity search = (InfoSearchActivity) AppRun.launch(InfoSearchActivity.class, AppRun.nextIntent());
		((EditText) search.findViewById(R.id.search_bar)).setText("摄");
		final ListView results = (ListView) search.findViewById(R.id.s_lv);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null && results.getAdapter().getCount() > 1;
			}
		});
		AppRun.idleFor(1000);
		results.performItemClick(null, results.getAdapter().getCount() - 1, 0); // the footer row
		// Nothing was started, because the footer row has no target.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rowActionsShareReportAndBuyReachTheServer() {
		// The id of man's service, checked later against the reporters set and the buy intent.
		final String id = InfoApi.publish(man, "周末人像摄影", "200", "小时", "摄影");
		InfoApi.publish(me, "我的服务", "20", "次", "跑腿");
		MainActivity main = openSquare();
		ListView lv = squareList(main);
		waitRows(lv, 2);
		// Row 1 is man's older service and row 0 is my newer one. The action label differs for the
		// owner and for others.
		View others = row(lv, 1);
		View mine = row(lv, 0);
		assertEquals("约TA", ((TextView) others.findViewById(R.id.attention_tv)).getText().toString());
		assertEquals("编辑", ((TextView) mine.findViewById(R.id.attention_tv)).getText().toString());

		others.findViewById(R.id.more_operation_iv).performClick();
		// The share item opens a share panel in a new dialog, which is awaited before its first
		// target is tapped.
		AppRun.textView(AppRun.dialogView(), "分享").performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = AppRun.dialogView();
				return v != null && v.findViewById(R.id.share_to_qq_ll) != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AppRun.dialogView().findViewById(R.id.share_to_qq_ll).performClick();
		// That target's app is not installed under Robolectric, so a toast says so. The toast
		// record is reset so that the report toast below is the one read.
		assertEquals("您还没有安装QQ客户端", AppRun.toast());
		ShadowToast.reset();

		others.findViewById(R.id.more_operation_iv).performClick();
		// Reporting records me among the service's reporters on the server, which is read under
		// the state lock.
		AppRun.textView(AppRun.dialogView(), "举报").performClick();
		assertEquals("举报成功!", AppRun.toast());
		synchronized (State.get()) {
			assertTrue(InfoApi.info(id).reporters.contains(me));
		}

		// On another member's row the action opens the buy screen with the service id and data
		// that includes its title.
		others.findViewById(R.id.attention_iv).performClick();
		Intent buy = AppRun.nextIntent();
		assertEquals(ForBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(id, buy.getStringExtra("id"));
		assertTrue(buy.getStringExtra("forbuydata").contains("周末人像摄影"));

		// On my own row the same button opens the edit form with an iid extra.
		mine.findViewById(R.id.attention_iv).performClick();
		Intent edit = AppRun.nextIntent();
		assertEquals(MyInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.hasExtra("iid"));
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity openSquare() {
		// Sets the square (index 1) as the start tab before logging in as me.
		App.getInstance().setCurr_index(1);
		return AppRun.logInToMain("13910000003", "pw-me");
	}

	/**
	 * Idles the main looper first so pending fragment transactions are done. Tabs hide pages
	 * instead of removing them, so the page shown is the one in main_content_fl that is not
	 * hidden, or null if there is none.
	 */
	private static Fragment shown(MainActivity main) {
		AppRun.idleFor(0);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getId() == R.id.main_content_fl && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Returns the inner ListView of the shown page's pull-to-refresh view once loading_view is
	 * gone and an adapter is set. The shown page must have lv_item_loves.
	 */
	private static ListView squareList(MainActivity main) {
		final View root = shown(main).getView();
		final ListView lv = ((PullToRefreshListView) root.findViewById(R.id.lv_item_loves)).getRefreshableView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.findViewById(R.id.loading_view).getVisibility() == View.GONE && lv.getAdapter() != null;
			}
		});
		return lv;
	}

	/** the services the list's adapter holds */
	static List<UserInfoBean.InfoList> rows(ListView lv) {
		// Headers and footers wrap the data adapter in a HeaderViewListAdapter, and unwrapping it
		// makes positions match data indices. A missing adapter gives an empty list.
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<UserInfoBean.InfoList> out = new ArrayList<UserInfoBean.InfoList>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add((UserInfoBean.InfoList) a.getItem(i));
		}
		return out;
	}

	/** the row view the list's adapter makes for position i */
	static View row(ListView lv, int i) {
		// The list must already be wrapped. The view is built fresh with no convert view, so it is
		// not the row on screen, but clicks on it run the listeners the adapter sets.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return a.getView(i, null, lv);
	}

	/**
	 * Polls until the data adapter holds exactly n rows, not merely at least n.
	 */
	static void waitRows(final ListView lv, final int n) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).size() == n;
			}
		});
	}

	/**
	 * Waits for n rows, then returns their titles in list order.
	 */
	static List<String> waitTitles(ListView lv, int n) {
		waitRows(lv, n);
		List<String> out = new ArrayList<String>();
		for (UserInfoBean.InfoList i : rows(lv)) {
			out.add(i.title);
		}
		return out;
	}

	static List<String> titles(String... t) {
		List<String> out = new ArrayList<String>();
		for (String s : t) {
			out.add(s);
		}
		return out;
	}

	/** the user flings the list to its end and lets go */
	static void scrollToEnd(ListView lv) {
		// Scrolls half a list height per step, for at most 200 steps, until the last item is
		// visible. scrollListBy reports no scroll state, so idle is then passed by hand to the
		// pull-to-refresh view's listener so that its end-of-list handling runs.
		for (int i = 0; i < 200 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		ptrOf(lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static PullToRefreshListView ptrOf(View lv) {
		// Walks up the parents to the enclosing pull-to-refresh view, so the view must sit inside
		// one.
		View v = lv;
		while (!(v instanceof PullToRefreshListView)) {
			v = (View) v.getParent();
		}
		return (PullToRefreshListView) v;
	}

	/** the user drags the list down from the top and lets go */
	static void pullDown(PullToRefreshListView ptr) {
		// Down at y 100, then moves from 120 to 900 in steps of 20 (40 moves, each timed at t +
		// y), then up at 900 after 1000 ms: an 800-pixel drag.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 900; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	private static View headerWithPager(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// Builds each header's view and returns the first one that holds the banner pager, failing
		// the test if none does.
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			View h = a.getView(i, null, lv);
			if (h.findViewById(R.id.top_news_viewpager) != null) {
				return h;
			}
		}
		throw new AssertionError("no banner header");
	}

	/**
	 * Waits until the shown dialog contains the text. It returns true only after that, so callers
	 * can wrap it in assertTrue.
	 */
	private static boolean waitDialogText(final String text) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = AppRun.dialogView();
				return v != null && ShadowDialog.getLatestDialog().isShowing() && AppRun.texts(v).contains(text);
			}
		});
		return true;
	}
}
