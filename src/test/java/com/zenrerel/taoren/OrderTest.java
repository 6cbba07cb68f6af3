/*
 * Drives the order screens end to end under Robolectric against the com.zenrerel.stub backend.
 * Each test seeds members, services and orders through BackendServer, InfoApi and OrderApi, logs
 * in, opens OrderListActivity or OrderDetailActivity from the Square menu, clicks through it, and
 * then checks both the views and the backend's order record. setUp clears the chat login,
 * preferences, selected images, published infos and orders first, so no test sees another's data.
 * The helpers at the end find the list inside the list activity's current fragment and read its
 * items and rows through the wrapped adapter behind its HeaderViewListAdapter. The order states
 * checked on the backend are "1" while unpaid, "4" cancelled, "6" reviewed and "5" done after the
 * seller's reply.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.InfoApi;
import com.zenrerel.stub.OrderApi;
import com.zenrerel.stub.State;
import com.zenrerel.taoren.bean.OrderListBean;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Orders: bought and sold lists, the order's detail and code, cancelling, paying, the review and its reply. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Uid returned by BackendServer.createMember; it owns the free service and is the other party
	 * in every buyer order.
	 */
	private String seller;
	/**
	 * Uid of the member who places most orders in these tests.
	 */
	private String buyer;
	/**
	 * Uid of a third member whose service the seller buys, so that the seller also has a bought
	 * order.
	 */
	private String other;
	/**
	 * Id of the seller's service priced "0" per 次, used by most tests so that a new order needs no
	 * payment.
	 */
	private String freeId;

	@Before
	public void setUp() {
		// The backend comes up before anything else in setUp; the calls after it clear state that
		// the App singleton and the stub APIs keep between tests in the same JVM.
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// The selected-image list lives on the App singleton, so pictures left by an earlier test
		// would otherwise join a review's pictures.
		App.getInstance().getSelectedImageList().clear();
		InfoApi.clear();
		OrderApi.clear();
		// The fixed mobiles and passwords here are the ones openOrders and openDetail log in with.
		seller = BackendServer.createMember("13930000001", "pw-seller", "摄影师阿亮");
		buyer = BackendServer.createMember("13930000002", "pw-buyer", "小美");
		other = BackendServer.createMember("13930000003", "pw-other", "老王");
		// A price of "0" makes a bought order start as 未消费 with a 验 码 button, not 待支付.
		freeId = InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影");
	}

	/**
	 * The seller's single bought order and 27 sold orders exercise both tabs, the 25-row page size
	 * and the load of a second page.
	 */
	@Test
	public void boughtAndSoldListsPageAndARowOpensItsDetail() {
		// The seller buys the third member's service, so the bought tab shows exactly one order
		// while the sold tab fills with the buyer's orders.
		String bought = OrderApi.buy(seller, InfoApi.publish(other, "修电脑", "0", "次", "修电脑"), 1, "");
		String newest = null;
		// 27 orders are two more than one page of 25; newest keeps the last one, which the sold
		// list shows first.
		for (int i = 0; i < 27; i++) {
			newest = OrderApi.buy(buyer, freeId, 1, "");
		}
		OrderListActivity orders = openOrders("13930000001", "pw-seller");
		ListView mine = orderList(orders);
		// The bought tab is the one the list opens on.
		waitOrders(mine, 1);
		OrderListBean.Order row = order(mine, 0);
		assertEquals(bought, row.order_sn);
		assertEquals("未消费", row.state_name);
		assertEquals("验 码", ((TextView) rowView(mine, 0).findViewById(R.id.order_mng_btn)).getText().toString());

		orders.findViewById(R.id.mysold_rl).performClick();
		ListView sold = orderList(orders);
		// The first sold page stops at 25 of the 27 orders.
		waitOrders(sold, 25);
		assertEquals(newest, order(sold, 0).order_sn);
		assertEquals("小美", order(sold, 0).nickname);
		// A sold row shows no manage button.
		assertEquals(View.GONE, rowView(sold, 0).findViewById(R.id.order_mng_btn).getVisibility());
		// Scrolls half a list height at a time until the last row is visible, giving up after 200
		// steps so a list that never reaches its end cannot loop forever.
		for (int i = 0; i < 200 && sold.getLastVisiblePosition() < sold.getCount() - 1; i++) {
			sold.scrollListBy(sold.getHeight() / 2);
		}
		// The pull-to-refresh listener is told the list came to rest at its end, which asks for
		// the next page; 25 + 2 = 27 rows follow.
		SquareTest.ptrOf(sold).onScrollStateChanged(sold, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitOrders(sold, 27);

		// A fresh row view still carries the adapter's click listener; the click starts
		// OrderDetailActivity with the order's order_sn as an extra.
		rowView(sold, 0).performClick();
		Intent detail = AppRun.nextIntent();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getStringExtra("order_sn"));
	}

	/**
	 * The same order is opened from the buyer's bought tab, then from the seller's sold tab, and
	 * each side sees the other party.
	 */
	@Test
	public void detailShowsStateCodeAndTheOtherPartyToEachSide() {
		// The remark "周六上午" comes back on the detail page as 订单留言.
		String sn = OrderApi.buy(buyer, freeId, 1, "周六上午");
		OrderDetailActivity mine = openDetail("13930000002", "pw-buyer", 0);
		assertEquals("周末人像摄影", ServiceTest.text(mine, R.id.theme_title_tv));
		assertEquals("订单号：" + sn, ServiceTest.text(mine, R.id.order_num_tv));
		// The price "0" is shown with two decimals plus its unit, "0.00元/次", and the total is 1 ×
		// 0 = "0.00".
		assertEquals("0.00元/次", ServiceTest.text(mine, R.id.item_cost_tv));
		assertEquals("1", ServiceTest.text(mine, R.id.et_num));
		assertEquals("0.00", ServiceTest.text(mine, R.id.item_totalcost_tv));
		assertEquals("订单留言: 周六上午", ServiceTest.text(mine, R.id.remark_tv));
		assertEquals("取消订单", ServiceTest.text(mine, R.id.btn_reply));
		// The order's code picture loads asynchronously, so the check waits for the view to be
		// visible and to hold a drawable.
		final ImageView code = (ImageView) mine.findViewById(R.id.qrcode_iv);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code.getVisibility() == View.VISIBLE && code.getDrawable() != null;
			}
		});
		// On the buyer's side the top-bar button reads 私聊 and opens ChatActivity with the seller's
		// uid as userId.
		assertEquals("私聊", ServiceTest.text(mine, R.id.s_iv));
		mine.findViewById(R.id.s_iv).performClick();
		Intent chat = AppRun.nextIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(seller, chat.getStringExtra("userId"));

		// The seller sees the same order number without the code picture, and a text saying no
		// review has been received yet.
		OrderDetailActivity sold = openDetail("13930000001", "pw-seller", 1);
		assertEquals("订单号：" + sn, ServiceTest.text(sold, R.id.order_num_tv));
		assertEquals(View.GONE, sold.findViewById(R.id.qrcode_iv).getVisibility());
		assertEquals("收到的评价: 暂无", ServiceTest.text(sold, R.id.evaluate_tv));
		sold.findViewById(R.id.s_iv).performClick();
		assertEquals(buyer, AppRun.nextIntent().getStringExtra("userId"));
	}

	/**
	 * With 22 orders, fewer than the page size of 25, the first page is also the last.
	 */
	@Test
	public void aFirstPageShorterThanTwentyFiveEndsTheList() {
		for (int i = 0; i < 22; i++) {
			OrderApi.buy(buyer, freeId, 1, "");
		}
		ListView lv = orderList(openOrders("13930000002", "pw-buyer"));
		waitOrders(lv, 22);
		// The wrapping adapter, not the wrapped one, is asked here, so its last position is the
		// footer view, which holds the end-of-list text.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertTrue(AppRun.texts(footer).contains("没有更多数据了"));
	}

	/**
	 * The buyer cancels from the detail page with a chosen reason, and the list activity still
	 * open behind it updates the row.
	 */
	@Test
	public void cancelWithAReasonAndTheListFollows() {
		String sn = OrderApi.buy(buyer, freeId, 1, "");
		OrderListActivity orders = openOrders("13930000002", "pw-buyer");
		final ListView lv = orderList(orders);
		waitOrders(lv, 1);
		rowView(lv, 0).performClick();
		// The detail page is launched from the intent the row click started, so the list activity
		// stays alive for the check at the end.
		final OrderDetailActivity detail = (OrderDetailActivity) AppRun.launch(OrderDetailActivity.class, AppRun.nextIntent());
		ServiceTest.waitText(detail, R.id.btn_reply, "取消订单");
		detail.findViewById(R.id.btn_reply).performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		assertTrue(cancel.isShowing());
		final Spinner reasons = (Spinner) cancel.findViewById(R.id.rs_spinner);
		// The reason spinner is filled asynchronously; this test expects exactly four reasons in
		// it.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reasons.getAdapter() != null && reasons.getAdapter().getCount() == 4;
			}
		});
		// The rs_tips text stays hidden for this free order.
		assertEquals(View.GONE, cancel.findViewById(R.id.rs_tips).getVisibility());
		// Position 2 is the reason the backend stores as 卖家无法提供服务.
		reasons.setSelection(2);
		cancel.findViewById(R.id.positiveButton).performClick();
		ServiceTest.waitText(detail, R.id.btn_reply, "订单已取消，如有款项将退至您原账户！");
		// After the cancel the reply button shows the refund note and can no longer be clicked.
		assertFalse(detail.findViewById(R.id.btn_reply).isEnabled());
		// The list row changes to 已取消 without the list being reopened.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已取消".equals(order(lv, 0).state_name);
			}
		});
		assertEquals("4", OrderApi.order(sn).state);
		assertEquals("卖家无法提供服务", OrderApi.order(sn).cancelReason);
	}

	/**
	 * A service priced 300 leaves the order 待支付; paying from the list row and from the detail page
	 * both end in the missing-app toast, and the backend order stays unpaid and can still be
	 * cancelled.
	 */
	@Test
	public void payAsksWeChatPayFromListAndDetailAndTheOrderStaysUnpaid() {
		String paidId = InfoApi.publish(seller, "婚礼跟拍", "300", "次", "摄影");
		String sn = OrderApi.buy(buyer, paidId, 1, "");
		OrderListActivity orders = openOrders("13930000002", "pw-buyer");
		ListView lv = orderList(orders);
		waitOrders(lv, 1);
		// The row shows 待支付 and its manage button reads 支 付.
		assertEquals("待支付", order(lv, 0).state_name);
		View payRow = rowView(lv, 0);
		assertEquals("支 付", ((TextView) payRow.findViewById(R.id.order_mng_btn)).getText().toString());
		payRow.findViewById(R.id.order_mng_btn).performClick();
		// No payment app is installed under Robolectric, so the click ends in this toast.
		assertEquals("您似乎还未安装微信呃~", AppRun.toast());
		// The toast is reset so that the next toast check reads the detail page's toast, not this
		// one.
		ShadowToast.reset();
		// A non-empty prepayId on the backend order shows that the pay click reached the backend.
		assertFalse(OrderApi.order(sn).prepayId.isEmpty());

		payRow.performClick();
		OrderDetailActivity detail = (OrderDetailActivity) AppRun.launch(OrderDetailActivity.class, AppRun.nextIntent());
		ServiceTest.waitText(detail, R.id.btn_reply, "支 付");
		// The price 300 is shown as "300.00元/次".
		assertEquals("300.00元/次", ServiceTest.text(detail, R.id.item_cost_tv));
		detail.findViewById(R.id.btn_reply).performClick();
		assertEquals("您似乎还未安装微信呃~", AppRun.toast());
		// The order stays at state "1" with isPay "0", because no payment completed.
		assertEquals("1", OrderApi.order(sn).state);
		assertEquals("0", OrderApi.order(sn).isPay);

		// an unpaid order is cancelled from the top bar's 取消
		assertEquals("取消", ServiceTest.text(detail, R.id.s_iv));
		detail.findViewById(R.id.s_iv).performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		// The tips view stays hidden and no reason is chosen before the cancel is confirmed.
		assertEquals(View.GONE, cancel.findViewById(R.id.rs_tips).getVisibility());
		cancel.findViewById(R.id.positiveButton).performClick();
		ServiceTest.waitText(detail, R.id.btn_reply, "订单已取消，如有款项将退至您原账户！");
		assertEquals("4", OrderApi.order(sn).state);
	}

	/**
	 * Once the seller has scanned the code, the buyer's detail page takes a review with text and
	 * two pictures, and the review is then listed under the service.
	 */
	@Test
	public void reviewWithTextAndTwoPicturesAfterTheSellersScan() throws Exception {
		String sn = OrderApi.buy(buyer, freeId, 1, "");
		// The seller's scan reports success, which moves the order on to review.
		assertTrue(OrderApi.scan(seller, sn));
		OrderDetailActivity detail = openDetail("13930000002", "pw-buyer", 0);
		ServiceTest.waitText(detail, R.id.btn_reply, "提交评论");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_et).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.qrcode_iv).getVisibility());
		// An empty review is refused with a toast and nothing is sent.
		detail.findViewById(R.id.btn_reply).performClick();
		assertEquals("请输入评价内容", AppRun.toast());
		ShadowToast.reset();

		((EditText) detail.findViewById(R.id.reply_et)).setText("拍得很好");
		// The two pictures differ in size and colour, so their uploaded bytes must differ as well.
		ServiceTest.addPictures(detail, ServiceTest.picture("r1.png", 30, 40, 0xFF336699), ServiceTest.picture("r2.png", 70, 20, 0xFF993366));
		// After two pictures are added, the picture row holds three children.
		assertEquals(3, ((android.view.ViewGroup) detail.findViewById(R.id.pic_content_ll)).getChildCount());
		detail.findViewById(R.id.btn_reply).performClick();
		assertEquals("评价成功!", AppRun.toast());
		ServiceTest.waitText(detail, R.id.btn_reply, "等待卖家回评！");
		// When pictures go with a review, the shown text ends with [图片].
		assertEquals("我给出的评价: 拍得很好 [图片]", ServiceTest.text(detail, R.id.evaluate_tv));

		OrderApi.Order order = OrderApi.order(sn);
		assertEquals("6", order.state);
		// The backend stores this review, which has pictures, with typeid "2".
		assertEquals("2", order.evaluate.typeid);
		// both pictures, each uploaded from its own file, went with the review
		assertEquals(2, order.evaluate.typedata.size());
		// Each typedata entry is a JSON object holding the picture's url; stored turns that url
		// into a key in the backend's file map.
		String first = order.evaluate.typedata.get(0).getAsJsonObject().get("url").getAsString();
		String second = order.evaluate.typedata.get(1).getAsJsonObject().get("url").getAsString();
		assertFalse(Arrays.equals(stored(first), stored(second)));

		// the review shows under the service
		ActDetailActivity service = AppRun.launch(ActDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("id", freeId));
		ListView reviews = (ListView) service.findViewById(R.id.lv);
		ServiceTest.waitCount(reviews, 1);
		// The first review row sits right after the list's header views.
		View review = reviews.getAdapter().getView(reviews.getHeaderViewsCount(), null, reviews);
		assertEquals("拍得很好", ((TextView) review.findViewById(R.id.tv_content)).getText().toString());
		// little_img_tv shows the review's picture count, 2.
		assertEquals("2", ((TextView) review.findViewById(R.id.little_img_tv)).getText().toString());
	}

	/**
	 * A review made directly through OrderApi leaves the seller's sold detail page ready for a
	 * reply; the reply completes the order.
	 */
	@Test
	public void sellerRepliesToTheReviewAndTheOrderIsDone() {
		String sn = OrderApi.buy(buyer, freeId, 1, "");
		// scan and then review put the order into the reviewed state before the seller opens it.
		OrderApi.scan(seller, sn);
		OrderApi.review(sn, "拍得很好");
		OrderDetailActivity detail = openDetail("13930000001", "pw-seller", 1);
		ServiceTest.waitText(detail, R.id.btn_reply, "提交回复");
		assertEquals("收到的评价： 拍得很好", ServiceTest.text(detail, R.id.evaluate_tv));
		assertEquals("回复买家的评价！", ((EditText) detail.findViewById(R.id.reply_et)).getHint().toString());
		((EditText) detail.findViewById(R.id.reply_et)).setText("谢谢光临");
		detail.findViewById(R.id.btn_reply).performClick();
		assertEquals("回复成功!", AppRun.toast());
		ServiceTest.waitText(detail, R.id.btn_reply, "订单已完成！");
		assertEquals("我的回复： 谢谢光临", ServiceTest.text(detail, R.id.reply_tv));
		// After the reply the backend order is at state "5".
		assertEquals("5", OrderApi.order(sn).state);
	}

	/**
	 * Opens the code layer from a bought row, then sends the broadcast a scan-confirmed push
	 * produces; the row moves on to 待评价 and the layer can still be closed.
	 */
	@Test
	public void scanConfirmedPushRefreshesTheBoughtList() {
		final String sn = OrderApi.buy(buyer, freeId, 1, "");
		OrderListActivity orders = openOrders("13930000002", "pw-buyer");
		final ListView lv = orderList(orders);
		waitOrders(lv, 1);
		View row = rowView(lv, 0);
		assertEquals("验 码", ((TextView) row.findViewById(R.id.order_mng_btn)).getText().toString());
		// The 验 码 button shows the code layer, held in the static fields qrcodeRL and qrdelBtn of
		// OrderListActivity.
		row.findViewById(R.id.order_mng_btn).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OrderListActivity.qrcodeRL.getVisibility() == View.VISIBLE
						&& OrderListActivity.qrdelBtn.getVisibility() == View.VISIBLE;
			}
		});

		// The backend order is scanned first, so that the list's refetch after the broadcast sees
		// the new state.
		OrderApi.scan(seller, sn);
		// what PushGTReceiver broadcasts for a push of type 7 (扫码确认完成)
		Intent push = new Intent("REFRESH_ORDER_STAT").putExtra("stype", "pushgt").putExtra("mfrom", "odlistWX").putExtra("order_sn", sn);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "待评价".equals(order(lv, 0).state_name);
			}
		});
		// A row waiting for a review offers 评 价.
		assertEquals("评 价", ((TextView) rowView(lv, 0).findViewById(R.id.order_mng_btn)).getText().toString());
		OrderListActivity.qrdelBtn.performClick();
		assertEquals(View.GONE, OrderListActivity.qrcodeRL.getVisibility());
	}

	/**
	 * A stored code picture with no bytes makes the code fetch fail, which shows a toast and hides
	 * the code layer again.
	 */
	@Test
	public void aCodePictureThatDoesNotLoadClosesTheCodeLayer() {
		final String sn = OrderApi.buy(buyer, freeId, 1, "");
		State.StoredFile broken = new State.StoredFile();
		// The key "ordercode/<sn>.png" is the file the list's 验 码 button asks for.
		broken.key = "ordercode/" + sn + ".png";
		broken.contentType = "image/png";
		broken.bytes = null;
		// Putting the entry into State's file map replaces whatever the backend would otherwise
		// serve under that key.
		State.get().files.put(broken.key, broken);
		OrderListActivity orders = openOrders("13930000002", "pw-buyer");
		ListView lv = orderList(orders);
		waitOrders(lv, 1);
		rowView(lv, 0).findViewById(R.id.order_mng_btn).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "拉取订单二维码异常，你可以到订单详情查看!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.GONE, OrderListActivity.qrcodeRL.getVisibility());
	}

	/**
	 * A service published with a null unit must show its price as "0.00元", with no unit text after
	 * it.
	 */
	@Test
	public void aServiceWithoutUnitShowsYuanNotNull() {
		String noUnit = InfoApi.publish(seller, "陪跑", "0", null, "陪练");
		OrderApi.buy(buyer, noUnit, 1, "");
		OrderDetailActivity detail = openDetail("13930000002", "pw-buyer", 0);
		assertEquals("0.00元", ServiceTest.text(detail, R.id.item_cost_tv));
	}

	// ---------------------------------------------------------------- helpers

	/** logs in, opens the Square tab's menu and its 订单 entry */
	private static OrderListActivity openOrders(String mobile, String password) {
		// The tab index is set before MainActivity starts, so the menu button clicked next is
		// present in the tab it opens on.
		App.getInstance().setCurr_index(1);
		MainActivity main = AppRun.logInToMain(mobile, password);
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.order_ll).performClick();
		return (OrderListActivity) AppRun.launch(OrderListActivity.class, AppRun.nextIntent());
	}

	/** the first order of the bought (tab 0) or sold (tab 1) list, opened */
	private static OrderDetailActivity openDetail(String mobile, String password, int tab) {
		OrderListActivity orders = openOrders(mobile, password);
		// Tab 1 switches the list to the sold orders before the list is looked up, since the
		// switch changes the fragment that holds it.
		if (tab == 1) {
			orders.findViewById(R.id.mysold_rl).performClick();
		}
		ListView lv = orderList(orders);
		waitOrders(lv, 1);
		rowView(lv, 0).performClick();
		final OrderDetailActivity detail = (OrderDetailActivity) AppRun.launch(OrderDetailActivity.class, AppRun.nextIntent());
		// A non-empty order number shows that the detail page has loaded.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceTest.text(detail, R.id.order_num_tv).length() > 0;
			}
		});
		return detail;
	}

	/**
	 * Returns the list inside the fragment the activity shows now; it has to be called again after
	 * a tab switch.
	 */
	private static ListView orderList(OrderListActivity orders) {
		// Running the main looper's pending tasks lets a fragment that was just added or replaced
		// attach its view before the lookup.
		AppRun.idleFor(0);
		// The list page is whichever fragment sits in R.id.frameLayout.
		View page = orders.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
		return ((PullToRefreshListView) page.findViewById(R.id.lv_item_loves)).getRefreshableView();
	}

	/**
	 * Waits for the order count to equal n exactly, so a page that arrives with more rows than
	 * expected never satisfies it.
	 */
	private static void waitOrders(final ListView lv, final int n) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list's adapter is a HeaderViewListAdapter wrapping the order adapter; both
				// must exist before the wrapped count can be read.
				return lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() != null
						&& ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
	}

	/**
	 * The index counts within the wrapped adapter, so header rows do not shift it.
	 */
	private static OrderListBean.Order order(ListView lv, int i) {
		return (OrderListBean.Order) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/**
	 * Builds a new, unattached row view for the item with a null convertView; its buttons keep the
	 * adapter's listeners, so clicks on it still work.
	 */
	private static View rowView(ListView lv, int i) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	/**
	 * Returns the bytes the backend stored for a picture url.
	 */
	private static byte[] stored(String url) {
		synchronized (State.get()) {
			return State.get().files.get(url.substring(url.indexOf('/', "http://".length()) + 1)).bytes;
		}
	}
}
