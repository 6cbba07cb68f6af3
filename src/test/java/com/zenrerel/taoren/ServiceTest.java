/*
 * Drives the service-market screens end to end under Robolectric against an in-process stub
 * backend: publishing a service, the form's validation, the profile banner on the publish form,
 * editing, the detail page with reviews, likes, sharing, reporting and chat, and buying free and
 * paid services. Each test starts from the state setUp resets and its two members, then moves
 * between screens by clicking views and feeding the intent from AppRun.nextIntent into
 * AppRun.launch or receiveResult, because Robolectric only records a started activity. Outcomes
 * are checked on screen and in the stub's State, which is always read while holding the lock on
 * State.get(). The helpers at the end cover the repeated steps: opening the square, waiting for
 * text or row counts, filling the form, and adding tags, pictures and a place.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.fragment.SquareFragment;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.InfoApi;
import com.zenrerel.stub.OrderApi;
import com.zenrerel.stub.Pictures;
import com.zenrerel.stub.State;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The services market: publish and edit a service, its detail page, buying it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Uid returned by createMember for the first member, used to look up the infos it published
	 * and the orders it sold.
	 */
	private String seller;
	/**
	 * Uid of the second member, the one who likes, reports and buys.
	 */
	private String buyer;

	@Before
	public void setUp() {
		// Clears chat login, stored preferences, the shared selected-image list and the stub info
		// and order stores, so a test never sees another test's pictures, services or orders.
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		App.getInstance().getSelectedImageList().clear();
		InfoApi.clear();
		OrderApi.clear();
		// The mobile and password pairs given here are the ones openSquare and
		// openDetailFromSquare log in with later, so the two places must stay in step.
		seller = BackendServer.createMember("13920000001", "pw-seller", "摄影师阿亮");
		buyer = BackendServer.createMember("13920000002", "pw-buyer", "小美");
		// Stub state is changed under its monitor, the same lock every read in this class takes.
		synchronized (State.get()) {
			// Both members get a job, sex, birthday and level, so the publish form's profile
			// banner has nothing to ask for; the banner test uses a member added without these.
			for (String uid : new String[] { seller, buyer }) {
				State.Member m = State.get().member(uid);
				m.job = "摄影师";
				m.sex = "1";
				m.birthday = "631152000";
				m.lv = "1";
			}
		}
	}

	/**
	 * Full publish path: menu entry, form, tags, pictures, place, submit, then the new service
	 * heading the square list.
	 */
	@Test
	public void publishFromTheSquareMenuThenItListsOnTheSquare() throws Exception {
		MainActivity main = openSquare("13920000001", "pw-seller");
		main.findViewById(R.id.btn_sq_menu).performClick();
		main.findViewById(R.id.me_ll).performClick();
		// The publish intent is kept so the same request can be answered on the main screen once
		// the form finishes.
		Intent publish = AppRun.nextIntent();
		final MyInfoActivity form = (MyInfoActivity) AppRun.launch(MyInfoActivity.class, publish);
		assertEquals("发布新服务", text(form, R.id.top_title_tv));
		assertEquals("完成", text(form, R.id.s_iv));

		// Price "120" is typed here and comes back as "120.00" from the stub, with the unit taken
		// from spinner position 0.
		fill(form, "周末人像摄影", "外景人像，含精修10张", "周末全天", "朝阳区", "120");
		((Spinner) form.findViewById(R.id.money_spn)).setSelection(0);
		// One tag is picked from the hot list and one is typed; info.tags keeps them in that
		// order.
		addHotTag(form, "摄影");
		addTypedTag(form, "修图");
		addPictures(form, picture("a.png", 40, 30, 0xFFCC8844), picture("b.png", 60, 50, 0xFF4488CC));
		// With two pictures added the picture row holds three children.
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.pic_content_ll)).getChildCount());
		choosePlace(form);
		assertEquals("北京朝阳公园", text(form, R.id.place_tv));

		// Submitting with every field valid shows the confirmation dialog, and pressing its button
		// finishes the form with RESULT_OK.
		form.findViewById(R.id.s_iv).performClick();
		confirm("恭喜！服务信息已成功提交！待小二审核通过后将会显示到淘人。");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());

		InfoApi.Info info;
		synchronized (State.get()) {
			info = InfoApi.infosOf(seller).get(0);
		}
		assertEquals("周末人像摄影", info.title);
		assertEquals("120.00", info.price);
		assertEquals("小时", info.unit);
		assertEquals(Arrays.asList("摄影", "修图"), info.tags);
		assertEquals("北京朝阳公园", info.location);
		// every picture is uploaded from its own file, and the post waits for all of them
		assertEquals(2, info.pictures.size());
		// The two pictures differ in size and colour, so their stored bytes can only match if both
		// uploads came from one file.
		assertFalse(Arrays.equals(stored(info.pictures.get(0).url), stored(info.pictures.get(1).url)));

		// Answering the request the menu made lets the square reload; waitFor then polls until the
		// new title is the first row.
		shadowOf(main).receiveResult(publish, Activity.RESULT_OK, null);
		ListView lv = squareList(main);
		AppRun.waitFor(titleFirst(lv, "周末人像摄影"));
	}

	/**
	 * The banner on the form asks for one missing item at a time: job, then sex or birthday, then
	 * phone; once all are set it is hidden.
	 */
	@Test
	public void publishBannerWalksCareerSexBirthdayAndPhoneBinding() {
		State.Member m;
		synchronized (State.get()) {
			// A member added straight to the state with an openid and nickname but none of the
			// fields setUp fills in, signed in directly instead of by mobile and password.
			m = State.get().addMember();
			m.openType = "2";
			m.openid = "wx-open-" + m.uid;
			m.nickname = "微信用户";
		}
		AppRun.signIn(m);
		MyInfoActivity form = AppRun.launch(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("iid", ""));
		waitText(form, R.id.check_errormsg, "您还未填写职业信息，填写>>");
		form.findViewById(R.id.check_item).performClick();
		Intent careerIntent = AppRun.nextIntent();
		CareerSelectActivity career = (CareerSelectActivity) AppRun.launch(CareerSelectActivity.class, careerIntent);
		((View) AppRun.textView(career.getWindow().getDecorView(), "摄影师").getParent()).performClick();
		// The career screen's own result code and intent are passed back, so the job is saved as
		// the form would receive it.
		shadowOf(form).receiveResult(careerIntent, shadowOf(career).getResultCode(), shadowOf(career).getResultIntent());
		waitText(form, R.id.check_errormsg, "性别或星座未设置，点此设置>>");
		synchronized (State.get()) {
			assertEquals("摄影师", m.job);
		}

		form.findViewById(R.id.check_item).performClick();
		Intent profile = AppRun.nextIntent();
		assertEquals(EditUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// the profile screen saves sex and birthday through api_user_main/update, then answers OK
		synchronized (State.get()) {
			m.sex = "2";
			m.birthday = "694224000";
		}
		shadowOf(form).receiveResult(profile, Activity.RESULT_OK, null);
		waitText(form, R.id.check_errormsg, "您还未验证手机，点此验证>>");

		form.findViewById(R.id.check_item).performClick();
		// The phone step opens a dialog instead of another activity.
		Dialog verify = ShadowDialog.getLatestDialog();
		assertTrue(verify.isShowing());
		((EditText) verify.findViewById(R.id.phone_num_et)).setText("13920000099");
		verify.findViewById(R.id.phone_num_btn).performClick();
		assertEquals("验证码已成功发送至您的手机", AppRun.toast());
		ShadowToast.reset();
		((EditText) verify.findViewById(R.id.auth_code_et)).setText("000000".equals(BackendServer.smsCode("13920000099")) ? "111111" : "000000");
		verify.findViewById(R.id.positiveButton).performClick();
		assertEquals("手机验证码错误", AppRun.toast());
		ShadowToast.reset();
		((EditText) verify.findViewById(R.id.auth_code_et)).setText(BackendServer.smsCode("13920000099"));
		verify.findViewById(R.id.positiveButton).performClick();
		assertEquals("恭喜，绑定手机成功!", AppRun.toast());
		assertFalse(verify.isShowing());
		final View banner = form.findViewById(R.id.check_item);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.GONE;
			}
		});
		synchronized (State.get()) {
			assertEquals("13920000099", m.mobile);
		}
	}

	/**
	 * Each row of the table fills the five fields and names the toast expected on submit; rows add
	 * one field at a time, so each toast is the first rule still broken.
	 */
	@Test
	public void publishRefusesMissingFieldsAPriceOver2000AndNoPictureOrTag() throws Exception {
		openSquare("13920000001", "pw-seller");
		MyInfoActivity form = AppRun.launch(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("iid", ""));
		// "2000.5" is refused as over the cap while "2000" passes it and reaches the picture
		// check, so 2000 itself is allowed.
		String[][] steps = { { "", "", "", "", "", "请填写标题!" }, { "标题", "", "", "", "", "请填写详细介绍!" },
				{ "标题", "介绍", "", "", "", "请填写可约时间" }, { "标题", "介绍", "周末", "", "", "请填写服务范围" },
				{ "标题", "介绍", "周末", "朝阳", "", "请填写活动费用，0表示免费!" },
				{ "标题", "介绍", "周末", "朝阳", "2000.5", "活动费用请为2000内!" },
				{ "标题", "介绍", "周末", "朝阳", "2000", "请至少选择一张图片" } };
		for (String[] step : steps) {
			// Resetting before every click makes the latest toast belong to this step alone.
			ShadowToast.reset();
			fill(form, step[0], step[1], step[2], step[3], step[4]);
			form.findViewById(R.id.s_iv).performClick();
			assertEquals(step[5], ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// With a picture added, the only rule left unmet is the tag, and nothing reaches the stub.
		addPictures(form, picture("c.png", 20, 20, 0xFF00FF00));
		form.findViewById(R.id.s_iv).performClick();
		assertEquals("请至少添加一个服务标签", AppRun.toast());
		synchronized (State.get()) {
			assertTrue(InfoApi.infosOf(seller).isEmpty());
		}
	}

	/**
	 * A refusal after pictures were chosen must not leave a dialog open on the form.
	 */
	@Test
	public void publishWithPicturesButNoTagLeavesNoProgressDialog() throws Exception {
		openSquare("13920000001", "pw-seller");
		MyInfoActivity form = AppRun.launch(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("iid", ""));
		fill(form, "标题", "介绍", "周末", "朝阳", "20");
		addPictures(form, picture("notag.png", 20, 20, 0xFF0000FF));
		form.findViewById(R.id.s_iv).performClick();
		assertEquals("请至少添加一个服务标签", AppRun.toast());
		// Whatever dialog was shown last, it must not still be showing after the tag refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editAPublishedServiceAndSeeTheChangeOnItsDetail() {
		// The service is created directly in the stub, so it is the only row on the square.
		String id = InfoApi.publish(seller, "周末人像摄影", "120", "小时", "摄影");
		ActDetailActivity detail = openDetailFromSquare("13920000001", "pw-seller", 0);
		// Its owner sees the order button labelled as edit, and that button opens the form with
		// the service id in "iid".
		assertEquals("编辑", text(detail, R.id.order_btn));
		detail.findViewById(R.id.order_btn).performClick();
		Intent editIntent = AppRun.nextIntent();
		assertEquals(id, editIntent.getStringExtra("iid"));
		final MyInfoActivity form = (MyInfoActivity) AppRun.launch(MyInfoActivity.class, editIntent);
		waitText(form, R.id.top_title_tv, "编辑服务内容");
		assertEquals("周末人像摄影", ((EditText) form.findViewById(R.id.title_et)).getText().toString());
		// The edit form is loaded from the stored service: two children in the picture row and the
		// stored tag in the tag row.
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.pic_content_ll)).getChildCount());
		assertNotNull(AppRun.textView(form.findViewById(R.id.label_content_ll), "摄影"));

		((EditText) form.findViewById(R.id.title_et)).setText("周末人像摄影（含修图）");
		((EditText) form.findViewById(R.id.hd_money_et)).setText("150");
		form.findViewById(R.id.s_iv).performClick();
		confirm("服务信息编辑已提交，待小二审核通过后将会更新现有显示。");
		// The form's result is forwarded so the detail page reloads and shows the new title.
		shadowOf(detail).receiveResult(editIntent, shadowOf(form).getResultCode(), null);
		waitText(detail, R.id.top_title_tv, "周末人像摄影（含修图）");
		synchronized (State.get()) {
			// "150" comes back formatted as "150.00"; the picture count stays at 1 because
			// pictures were left alone.
			assertEquals("150.00", InfoApi.info(id).price);
			assertEquals(1, InfoApi.info(id).pictures.size());
		}
	}

	@Test
	public void detailShowsPicturesOwnerAndReviewsWithPaging() {
		// Price "0" makes the detail cost text show the free label; the two tags give two children
		// in the tag row.
		String id = InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影", "化妆");
		// Each of the 27 reviews needs an order that was bought, scanned by the seller and then
		// reviewed.
		for (int i = 1; i <= 27; i++) {
			String sn = OrderApi.buy(buyer, id, 1, "");
			OrderApi.scan(seller, sn);
			OrderApi.review(sn, "第" + i + "条评价");
		}
		ActDetailActivity detail = openDetailFromSquare("13920000002", "pw-buyer", 0);
		assertEquals("周末人像摄影", text(detail, R.id.top_title_tv));
		assertEquals("摄影师阿亮", text(detail, R.id.nickname_tv));
		assertEquals("约单记录(27)", text(detail, R.id.gmlb_tv));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.image_content_rl)).getChildCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.label_content_ll)).getChildCount());
		assertTrue(text(detail, R.id.main_info_cost).contains("免费"));

		final ListView lv = (ListView) detail.findViewById(R.id.lv);
		// The first page holds 25 reviews, newest first, so row 0 is the 27th review.
		waitCount(lv, 25);
		assertEquals("第27条评价", ((TextView) reviewRow(lv, 0).findViewById(R.id.tv_content)).getText().toString());
		// Scrolls by half the list height until the last row is visible, with 200 tries as an
		// upper bound.
		for (int i = 0; i < 200 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		// The list's scroll listener is read from its private field and told the list went idle at
		// the bottom, which must load the last 2 reviews: 25 + 2 = 27, with the first review last.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitCount(lv, 27);
		assertEquals("第1条评价", ((TextView) reviewRow(lv, 26).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void likeOnTheDetailAndTheSquareListFollows() throws Exception {
		String id = InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影");
		MainActivity main = openSquare("13920000002", "pw-buyer");
		final ListView square = squareList(main);
		assertEquals("0", SquareTest.rows(square).get(0).likes);
		SquareTest.row(square, 0).performClick();
		ActDetailActivity detail = (ActDetailActivity) AppRun.launch(ActDetailActivity.class, AppRun.nextIntent());
		waitText(detail, R.id.top_title_tv, "周末人像摄影");
		// The pause and the idle loop let any pending work run, so the checks below show that
		// opening the page alone changed no like.
		Thread.sleep(500);
		AppRun.idleFor(0);
		// opening the page likes nothing
		assertEquals("0", text(detail, R.id.like_num_tv));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.like_content_ll)).getChildCount());
		// Each click on the like count toggles: 0 to 1, and the liker row gains one child.
		detail.findViewById(R.id.like_num_tv).performClick();
		waitText(detail, R.id.like_num_tv, "1");
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.like_content_ll)).getChildCount());
		// The square list, left open behind the detail, must follow both the count and the liked
		// flag without being reopened.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(SquareTest.rows(square).get(0).likes) && "1".equals(SquareTest.rows(square).get(0).islike);
			}
		});

		// A second click takes both screens back to 0 and empties the liker set in the stub.
		detail.findViewById(R.id.like_num_tv).performClick();
		waitText(detail, R.id.like_num_tv, "0");
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.like_content_ll)).getChildCount());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(SquareTest.rows(square).get(0).likes) && "0".equals(SquareTest.rows(square).get(0).islike);
			}
		});
		synchronized (State.get()) {
			assertTrue(InfoApi.info(id).likers.isEmpty());
		}
	}

	@Test
	public void detailSharesReportsChatsWithTheOwnerAndListsBuyers() {
		String id = InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影");
		// One order for 2 units with a remark, which the buyers list shows below.
		OrderApi.buy(buyer, id, 2, "周六上午");
		ActDetailActivity detail = openDetailFromSquare("13920000002", "pw-buyer", 0);

		detail.findViewById(R.id.more_operation_iv).performClick();
		AppRun.textView(AppRun.dialogView(), "分享").performClick();
		// The share option replaces the menu with a share sheet, so waitFor polls until the
		// showing dialog holds the share target.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing() && AppRun.dialogView().findViewById(R.id.share_to_friend_circle_ll) != null;
			}
		});
		AppRun.dialogView().findViewById(R.id.share_to_friend_circle_ll).performClick();
		// Without the client installed under Robolectric the share stops with a toast.
		assertEquals("您还没有安装微信客户端", AppRun.toast());
		ShadowToast.reset();

		detail.findViewById(R.id.more_operation_iv).performClick();
		AppRun.textView(AppRun.dialogView(), "举报").performClick();
		assertEquals("举报成功!", AppRun.toast());
		synchronized (State.get()) {
			assertTrue(InfoApi.info(id).reporters.contains(buyer));
		}

		detail.findViewById(R.id.send_msg).performClick();
		Intent chat = AppRun.nextIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat is opened with the owner's uid as "userId".
		assertEquals(seller, chat.getStringExtra("userId"));

		detail.findViewById(R.id.gmlb_tv).performClick();
		BuyersActivity buyers = (BuyersActivity) AppRun.launch(BuyersActivity.class, AppRun.nextIntent());
		final ListView lv = (ListView) buyers.findViewById(R.id.lv);
		waitCount(lv, 1);
		// The list's adapter wraps header and footer views, and row 0 here is built straight from
		// it.
		View row = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
		assertEquals("小美", ((TextView) row.findViewById(R.id.doyen_nickname)).getText().toString());
		assertEquals("订购数量：2", ((TextView) row.findViewById(R.id.remark_tv)).getText().toString());
		// The free service's order amount shows as "0.00".
		assertEquals("0.00￥", ((TextView) row.findViewById(R.id.change_num)).getText().toString());
	}

	@Test
	public void ownerCannotChatWithHimself() {
		// The owner opening his own service and pressing chat gets a toast and no new screen.
		InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影");
		ActDetailActivity detail = openDetailFromSquare("13920000001", "pw-seller", 0);
		detail.findViewById(R.id.send_msg).performClick();
		assertEquals("不能和自己聊天！", AppRun.toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void buyAFreeServiceShowsItsOrderCode() {
		String id = InfoApi.publish(seller, "周末人像摄影", "0", "次", "摄影");
		MainActivity main = openSquare("13920000002", "pw-buyer");
		ListView square = squareList(main);
		// The buy button on the square row opens the buy screen directly, without the detail page.
		SquareTest.row(square, 0).findViewById(R.id.attention_iv).performClick();
		final ForBuyActivity forBuy = (ForBuyActivity) AppRun.launch(ForBuyActivity.class, AppRun.nextIntent());
		assertEquals("周末人像摄影", text(forBuy, R.id.forbuy_title));
		assertEquals("0.00元/次", text(forBuy, R.id.item_cost_tv));
		assertEquals("小美", text(forBuy, R.id.me_name));
		assertEquals("摄影师阿亮", text(forBuy, R.id.addbuyer_name));
		// Plus takes the quantity from 1 to 2; for a free service the total stays "0".
		forBuy.findViewById(R.id.btn_plus).performClick();
		assertEquals("2", ((EditText) forBuy.findViewById(R.id.et_num)).getText().toString());
		assertEquals("0", text(forBuy, R.id.item_totalcost_tv));
		((EditText) forBuy.findViewById(R.id.remark_et)).setText("周六上午");
		// For a free service the pay button goes straight to the result screen, carrying the
		// service id as "id".
		forBuy.findViewById(R.id.btn_payweichat).performClick();

		Intent result = AppRun.nextIntent();
		assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(id, result.getStringExtra("id"));
		final PayResultActivity paid = (PayResultActivity) AppRun.launch(PayResultActivity.class, result);
		OrderApi.Order order = OrderApi.soldOrders(seller).get(0);
		// The free order is stored with state "2" and the 2 units ordered; the paid order in the
		// next test stays at state "1", unpaid.
		assertEquals("2", order.state);
		assertEquals("2", order.nums);
		// The result screen fills in the order number and then shows its code image once a
		// drawable is set.
		waitText(paid, R.id.order_num_tv, "订单号：" + order.orderSn);
		assertEquals("周六上午", text(paid, R.id.remark_et));
		final ImageView code = (ImageView) paid.findViewById(R.id.qrcode_iv);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code.getVisibility() == View.VISIBLE && code.getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, paid.findViewById(R.id.qrcode_tv).getVisibility());

		// Back closes both the result screen and the buy screen behind it.
		paid.findViewById(R.id.backBtn).performClick();
		assertTrue(paid.isFinishing());
		assertTrue(forBuy.isFinishing());
	}

	@Test
	public void buyAPaidServiceAsksWeChatPayAndStaysUnpaid() {
		InfoApi.publish(seller, "周末人像摄影", "50", "小时", "摄影");
		MainActivity main = openSquare("13920000002", "pw-buyer");
		SquareTest.row(squareList(main), 0).findViewById(R.id.attention_iv).performClick();
		ForBuyActivity forBuy = (ForBuyActivity) AppRun.launch(ForBuyActivity.class, AppRun.nextIntent());
		assertEquals("50.00元/小时", text(forBuy, R.id.item_cost_tv));
		assertEquals("50.00", text(forBuy, R.id.item_totalcost_tv));
		// Minus at quantity 1 is refused with a toast, so one more plus makes 2 and a total of 50
		// × 2 = "100".
		forBuy.findViewById(R.id.btn_minus).performClick();
		assertEquals("购买数量至少需要1份", AppRun.toast());
		ShadowToast.reset();
		forBuy.findViewById(R.id.btn_plus).performClick();
		assertEquals("100", text(forBuy, R.id.item_totalcost_tv));

		// Paying needs a client that is not installed, so no screen starts, yet the order already
		// exists: one unpaid order of "100.00".
		forBuy.findViewById(R.id.btn_payweichat).performClick();
		assertEquals("您似乎还未安装微信呃~", AppRun.toast());
		assertNull(shadowOf(forBuy).getNextStartedActivity());
		List<OrderApi.Order> sold = OrderApi.soldOrders(seller);
		assertEquals(1, sold.size());
		assertEquals("1", sold.get(0).state);
		assertEquals("0", sold.get(0).isPay);
		assertEquals("100.00", sold.get(0).amount);
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity openSquare(String mobile, String password) {
		// Index 1 is set before logging in so that MainActivity comes up with the square in its
		// content frame, which squareList reads as a SquareFragment.
		App.getInstance().setCurr_index(1);
		return AppRun.logInToMain(mobile, password);
	}

	private static ListView squareList(MainActivity main) {
		// Runs pending main-looper tasks, then polls until the square's loading view is gone and
		// the inner list has an adapter.
		AppRun.idleFor(0);
		final SquareFragment square = (SquareFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
		final ListView lv = ((PullToRefreshListView) square.getView().findViewById(R.id.lv_item_loves)).getRefreshableView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return square.getView().findViewById(R.id.loading_view).getVisibility() == View.GONE && lv.getAdapter() != null;
			}
		});
		return lv;
	}

	/**
	 * Logs in, opens the given square row, checks the intent targets the detail screen, launches
	 * it and waits for its loading view to go.
	 */
	private ActDetailActivity openDetailFromSquare(String mobile, String password, int row) {
		ListView lv = squareList(openSquare(mobile, password));
		SquareTest.row(lv, row).performClick();
		Intent intent = AppRun.nextIntent();
		assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ActDetailActivity detail = (ActDetailActivity) AppRun.launch(ActDetailActivity.class, intent);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.loading_view).getVisibility() == View.GONE;
			}
		});
		return detail;
	}

	/**
	 * Condition for waitFor: true once the list has rows and row 0 has this title.
	 */
	private static Callable<Boolean> titleFirst(final ListView lv, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !SquareTest.rows(lv).isEmpty() && title.equals(SquareTest.rows(lv).get(0).title);
			}
		};
	}

	/**
	 * Text of a TextView found by id; any view that is not a TextView fails the cast.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view with this id shows exactly this text.
	 */
	static void waitText(final Activity a, final int id, final String text) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/**
	 * Counts data rows only: an adapter count of 27 with one header and one footer is 25 rows.
	 */
	static void waitCount(final ListView lv, final int n) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null
						&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
	}

	/**
	 * Offsets by the header count so i is a data index, and builds a fresh row view from the
	 * adapter.
	 */
	private static View reviewRow(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/**
	 * Sets all five fields each time, so empty strings clear values left by an earlier step, as
	 * the validation table relies on.
	 */
	private static void fill(MyInfoActivity form, String title, String content, String time, String area, String money) {
		((EditText) form.findViewById(R.id.title_et)).setText(title);
		((EditText) form.findViewById(R.id.content_et)).setText(content);
		((EditText) form.findViewById(R.id.hd_time_et)).setText(time);
		((EditText) form.findViewById(R.id.hd_area_et)).setText(area);
		((EditText) form.findViewById(R.id.hd_money_et)).setText(money);
	}

	/** the tag dialog: a hot tag */
	private static void addHotTag(MyInfoActivity form, final String tag) {
		// Opens the tag dialog and polls until the hot tag appears in it; clicking that tag must
		// close the dialog.
		form.findViewById(R.id.lableAddBtn).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.textView(dialog.findViewById(R.id.hot_content_ll), tag) != null;
			}
		});
		AppRun.textView(dialog.findViewById(R.id.hot_content_ll), tag).performClick();
		assertFalse(dialog.isShowing());
	}

	/** the tag dialog: a tag of one's own */
	private static void addTypedTag(MyInfoActivity form, String tag) {
		// Types a tag into the dialog and confirms; the tag must then appear in the form's tag
		// row.
		form.findViewById(R.id.lableAddBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_label_et)).setText(tag);
		dialog.findViewById(R.id.positiveButton).performClick();
		assertNotNull(AppRun.textView(form.findViewById(R.id.label_content_ll), tag));
	}

	/** a picture file on the device, as the gallery hands it on */
	static Image picture(String name, int w, int h, int color) throws Exception {
		// Writes a solid image of this size and colour into the cache dir and wraps it as a
		// selected gallery Image with its path and file uri.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(Pictures.solid(w, h, color));
		out.close();
		Image image = new Image();
		image.setDisplayName(name);
		image.setPath(file.getAbsolutePath());
		image.setUri(Uri.fromFile(file));
		image.setSelected(true);
		return image;
	}

	/** the picture sheet's album entry, then the gallery's answer with these pictures */
	static void addPictures(Activity form, Image... images) {
		// Opens the picture sheet and its album entry, and checks the gallery request carries
		// gtype "hdinfo".
		form.findViewById(R.id.picAddBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn).performClick();
		Intent gallery = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("hdinfo", gallery.getStringExtra("gtype"));
		// The shared selected-image list is replaced by these images, and the result is sent with
		// null data, so the form can only take its pictures from that list.
		App.getInstance().getSelectedImageList().clear();
		for (Image i : images) {
			App.getInstance().getSelectedImageList().add(i);
		}
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, null);
	}

	/** the place picker's answer */
	private static void choosePlace(MyInfoActivity form) {
		// Opens the place picker and answers it with a fixed place; "city_name" is what place_tv
		// shows and what the service stores as its location.
		form.findViewById(R.id.place_rl).performClick();
		Intent place = AppRun.nextIntent();
		assertEquals(ChoosePlaceActivity.class.getName(), place.getComponent().getClassName());
		Intent data = new Intent().putExtra("city", "北京").putExtra("province", "北京").putExtra("city_name", "北京朝阳公园")
				.putExtra("city_address", "朝阳公园南路1号").putExtra("city_long", "116.48").putExtra("city_lati", "39.94");
		shadowOf(form).receiveResult(place, Activity.RESULT_OK, data);
	}

	/** waits for the LovesDialog with this message and presses 确定 */
	private static void confirm(final String message) {
		// Polls until the latest dialog is showing and holds this message, then presses its
		// confirm button.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = AppRun.dialogView();
				return v != null && ShadowDialog.getLatestDialog().isShowing() && AppRun.texts(v).contains(message);
			}
		});
		AppRun.textView(AppRun.dialogView(), "确定").performClick();
	}

	/**
	 * Takes the url's path after the host, without its leading slash, as the key into the stub's
	 * file store, and returns the bytes stored under it.
	 */
	private static byte[] stored(String url) {
		synchronized (State.get()) {
			return State.get().files.get(url.substring(url.indexOf('/', "http://".length()) + 1)).bytes;
		}
	}
}
