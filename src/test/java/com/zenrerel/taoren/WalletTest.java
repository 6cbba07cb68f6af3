/*
 * Drives the wallet screens end to end against the BackendServer: each test logs a new member in
 * through the login screen, seeds income, orders or bound cards through the backend APIs or the
 * app's own screens, then works the wallet, card, withdrawal and password screens by clicks. Each
 * check reads the toast a click shows or waits on the main looper until a view shows the expected
 * text, because requests answer on other threads. The private helpers fill forms, clear earlier
 * toasts before a submit and return the toast the submit produced. Later steps in a test depend on
 * state that earlier steps left in the backend, such as the bound card and the withdrawal
 * password.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.InfoApi;
import com.zenrerel.stub.OrderApi;
import com.zenrerel.stub.WalletApi;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.LovesDialog;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Wallet: income and withdrawal records, bank cards, withdrawals, the withdrawal password, the score screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Accepted by a first bind in every test here; the refused ID numbers in
	 * firstBindChecksHolderIdNumberCardNumberAndPassword are variants of it.
	 */
	private static final String ID_CARD = "110105199003071239";
	/**
	 * Ends in 0122, which the screens show as "尾号0122". The refused 6225880137000123 differs from
	 * it only in the last digit, which a comment below calls a wrong check digit.
	 */
	private static final String CARD_1 = "6225880137000122";
	/**
	 * A second card that a member can bind after CARD_1; the spinner shows it as "中国银行 尾号5670".
	 */
	private static final String CARD_2 = "6217000012345670";
	/**
	 * A static counter, so it keeps counting across the tests in one JVM and every member gets a
	 * mobile no earlier test used.
	 */
	private static int mobiles;

	/**
	 * Runs before each test: starts the backend, ends any IM session left by an earlier test and
	 * calls destroy on the prefs that hold the login uid and level.
	 */
	@Before
	public void setUp() {
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void withoutASessionTheWalletPagesOfferARetry() {
		WalletActivity wallet = AppRun.launch(WalletActivity.class, null);
		assertEquals("请先登录", AppRun.toast());
		AppRun.waitForRetry(wallet);
		wallet.findViewById(R.id.wallet_tab_withdraw).performClick();
		assertEquals("请先登录", AppRun.toast());
		AppRun.waitForRetry(wallet);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void walletShowsBalanceIncomeAndWithdrawalRecords() {
		String uid = logIn();
		String buyer = BackendServer.createMember(nextMobile(), "pw", "买家小李");
		WalletApi.income(uid, buyer, "手绘头像定制", "50");
		WalletApi.income(uid, buyer, "上门摄影", "30.5");

		WalletActivity wallet = AppRun.launch(WalletActivity.class, null);
		// Waiting on the total text covers the load: 50 + 30.5 = 80.50, and the available sum
		// matches because nothing has been withdrawn.
		waitForText(wallet, R.id.sum_fits, "累计收入总额：￥80.50");
		assertEquals("可提现金额：￥80.50", text(wallet, R.id.avlb_fit));
		ListAdapter rows = rows(wallet);
		// The adapter counts the footer too, so 3 entries mean 2 records.
		assertEquals(2, rows.getCount() - 1); // the list's "more" footer
		// Row 0 is the newest record, the 30.5 income, which shows as "+30.50".
		List<String> newest = AppRun.texts(rows.getView(0, null, null));
		assertTrue(newest.toString(), newest.containsAll(Arrays.asList("买家小李", "收入", "上门摄影", "+30.50")));

		wallet.findViewById(R.id.wallet_tab_withdraw).performClick();
		waitForText(wallet, R.id.sum_draw_fit, "累计已提现总额：￥0.00");
		// With no withdrawals, the empty-list tips show and the withdraw button is hidden on this
		// tab.
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.default_null_tips).getVisibility());
		assertEquals(View.GONE, wallet.findViewById(R.id.drawBtn).getVisibility());
	}

	@Test
	public void aPaidOrderThatTheSellerScansBecomesIncome() {
		String uid = logIn();
		String buyer = BackendServer.createMember(nextMobile(), "pw", "买家小赵");
		// Buys 2 of an item published at 45, so the seller's income after the scan is 2 × 45 =
		// 90.00.
		String sn = OrderApi.buy(buyer, InfoApi.publish(uid, "吉他入门课", "45", "次", "音乐"), 2, "");
		// WeChat Pay can't be had here: the order is marked paid as its notification would
		OrderApi.order(sn).isPay = "1";
		OrderApi.order(sn).state = "2";
		// scan returns true once the backend has accepted the seller's scan of the paid order.
		assertTrue(OrderApi.scan(uid, sn));

		WalletActivity wallet = AppRun.launch(WalletActivity.class, null);
		waitForText(wallet, R.id.sum_fits, "累计收入总额：￥90.00");
		assertTrue(AppRun.texts(rows(wallet).getView(0, null, null)).containsAll(Arrays.asList("买家小赵", "吉他入门课", "+90.00")));
	}

	@Test
	public void bindListAndUnbindABankCard() {
		logIn();
		WalletActivity wallet = AppRun.launch(WalletActivity.class, null);
		wallet.findViewById(R.id.wallet_bank_tv).performClick();
		final BankListActivity banks = (BankListActivity) AppRun.launch(BankListActivity.class, AppRun.nextIntent());
		// A count of 0 means the list holds only its add-card footer.
		waitForCards(banks, null, 0);

		footer(banks).performClick();
		Intent toBind = AppRun.nextIntent();
		CardBindActivity bind = (CardBindActivity) AppRun.launch(CardBindActivity.class, toBind);
		waitForBanks(bind);
		fillCard(bind, "王小明", ID_CARD, "6225880137000123", "招商银行", "135790");
		bind.findViewById(R.id.submit_btn).performClick();
		// A number with a wrong last digit is refused on the screen, and the bind screen stays
		// open.
		assertEquals("银行卡号输入有误", AppRun.toast());
		assertFalse(bind.isFinishing());

		((EditText) bind.findViewById(R.id.cardnum_et)).setText(CARD_1);
		bind.findViewById(R.id.submit_btn).performClick();
		assertEquals("恭喜！绑定成功", AppRun.toast());
		assertTrue(bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The adapter shown now is kept so that waitForCards waits for the one the reload after
		// the result builds.
		ListAdapter shown = ((ListView) banks.findViewById(R.id.bank_lv)).getAdapter();
		// Robolectric does not hand a finished activity's result to its caller, so the result is
		// delivered to the card list by hand; that makes the list reload.
		shadowOf(banks).receiveResult(toBind, Activity.RESULT_OK, null);
		waitForCards(banks, shown, 1);
		View row = ((ListView) banks.findViewById(R.id.bank_lv)).getAdapter().getView(0, null, null);
		// The row joins the bank chosen in fillCard with the last four digits of CARD_1.
		assertEquals("招商银行 尾号0122", ((TextView) row.findViewById(R.id.bank_tv)).getText().toString());

		// Clears the shown toasts so that the next AppRun.toast waits for the toast the unbind
		// shows.
		ShadowToast.reset();
		row.findViewById(R.id.unbind_btn).performClick();
		Intent toUnbind = AppRun.nextIntent();
		UnBindCard unbind = (UnBindCard) AppRun.launch(UnBindCard.class, toUnbind);
		((EditText) unbind.findViewById(R.id.editText1)).setText("135790");
		unbind.findViewById(R.id.submit_btn).performClick();
		// The unbind password is the one set at the first bind above.
		assertEquals("解除绑定成功", AppRun.toast());
		assertTrue(unbind.isFinishing());
		shown = ((ListView) banks.findViewById(R.id.bank_lv)).getAdapter();
		shadowOf(banks).receiveResult(toUnbind, Activity.RESULT_OK, null);
		waitForCards(banks, shown, 0);
	}

	@Test
	public void withdrawToACardWithThePasswordWithinTheBalance() {
		String uid = logIn();
		// A null buyer is passed for this income, which these tests only use for its amount.
		WalletApi.income(uid, null, "插画约稿", "100");
		bindCard("王小明", CARD_1, "135790");

		WalletActivity wallet = AppRun.launch(WalletActivity.class, null);
		waitForText(wallet, R.id.avlb_fit, "可提现金额：￥100.00");
		wallet.findViewById(R.id.drawBtn).performClick();
		Intent toWithdraw = AppRun.nextIntent();
		WithdrawalActivity withdraw = (WithdrawalActivity) AppRun.launch(WithdrawalActivity.class, toWithdraw);
		// The hint starts with its prefix before the balance has loaded, so the full text with
		// 100.00 is what marks the load as done.
		waitForHint(withdraw, R.id.drawalcount_et, "可提现金额100.00元");
		// The single bound card is preselected in the spinner.
		assertEquals("招商银行 尾号0122", ((Spinner) withdraw.findViewById(R.id.banklist_spinner)).getSelectedItem());

		// The amount 150 is over the 100.00 balance, so it is refused with the right password; 30
		// is then refused with a wrong one. A screen that refuses stays open.
		assertEquals("可提现金额不足", submitWithdrawal(withdraw, "150", "135790"));
		assertEquals("提现密码错误", submitWithdrawal(withdraw, "30", "000000"));
		assertFalse(withdraw.isFinishing());
		assertEquals("恭喜！您的提现24小时内到帐", submitWithdrawal(withdraw, "30", "135790"));
		assertTrue(withdraw.isFinishing());

		// Delivers the withdrawal's result to the wallet by hand, which makes the wallet load its
		// sums again: 100 - 30 = 70.00 available.
		shadowOf(wallet).receiveResult(toWithdraw, Activity.RESULT_OK, null);
		waitForText(wallet, R.id.avlb_fit, "可提现金额：￥70.00");
		wallet.findViewById(R.id.wallet_tab_withdraw).performClick();
		waitForText(wallet, R.id.sum_draw_fit, "累计已提现总额：￥30.00");
		List<String> row = AppRun.texts(rows(wallet).getView(0, null, null));
		// A new withdrawal is listed as still in progress, "(处理中)", with the card it goes to. Its
		// amount is the third visible text of the row.
		assertEquals("提现至招商银行 尾号0122(处理中)", row.get(0));
		assertEquals("30.00", row.get(2));
	}

	@Test
	public void changeTheWithdrawalPassword() {
		logIn();
		// The card is bound with the withdrawal password 111111, which the change below must give
		// as the old one.
		bindCard("王小明", CARD_1, "111111");
		WithdrawalActivity withdraw = openWithdrawal();
		withdraw.findViewById(R.id.chg_pass).performClick();
		Intent toChange = AppRun.nextIntent();
		assertEquals(ChgCardPass.class.getName(), toChange.getComponent().getClassName());

		ChgCardPass change = (ChgCardPass) AppRun.launch(ChgCardPass.class, toChange);
		// A wrong old password is refused and the screen stays open; the right one changes it and
		// closes the screen.
		assertEquals("原提现密码错误", changePassword(change, "999999", "222222"));
		assertFalse(change.isFinishing());
		assertEquals("密码修改成功", changePassword(change, "111111", "222222"));
		assertTrue(change.isFinishing());

		// the old one no longer opens it, the new one does
		ChgCardPass again = AppRun.launch(ChgCardPass.class, toChange);
		// A new instance from the same intent: 111111 is now refused as the old password and
		// 222222 is accepted.
		assertEquals("原提现密码错误", changePassword(again, "111111", "333333"));
		assertEquals("密码修改成功", changePassword(again, "222222", "333333"));
	}

	@Test
	public void resetAForgottenPasswordWithAnSmsCode() {
		String mobile = nextMobile();
		// The mobile is kept because the SMS code is read from the backend by mobile.
		logIn(mobile);
		bindCard("王小明", CARD_1, "111111");
		WithdrawalActivity withdraw = openWithdrawal();
		withdraw.findViewById(R.id.fgt_pass).performClick();
		Intent toFind = AppRun.nextIntent();
		// The forgot-password screen is started with the bound card's id in the extra "bid".
		assertNotNull(toFind.getStringExtra("bid"));

		final FindDrawalPassActivity find = (FindDrawalPassActivity) AppRun.launch(FindDrawalPassActivity.class, toFind);
		// The bank name is loaded from the card's id and is shown in a disabled field.
		waitForText(find, R.id.bankname_et, "招商银行");
		assertFalse(find.findViewById(R.id.bankname_et).isEnabled());
		// The hints show the holder with only the last character and the card with only its last
		// four digits.
		assertEquals("**明", ((EditText) find.findViewById(R.id.carduser_et)).getHint().toString());
		assertEquals("**** **** **** 0122", ((EditText) find.findViewById(R.id.cardnum_et)).getHint().toString());

		find.findViewById(R.id.authcode_btn).performClick();
		// The code request answers on another thread, so the test waits for the LovesDialog that
		// reports the code was sent.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof LovesDialog;
			}
		});
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码已成功发送至您的手机"));
		// After sending, the code button stays disabled.
		assertFalse(find.findViewById(R.id.authcode_btn).isEnabled());
		String code = BackendServer.smsCode(mobile);
		assertNotNull(code);

		fillReset(find, "王小明", CARD_1, code, "654321");
		find.findViewById(R.id.submit_btn).performClick();
		assertEquals("恭喜！密码重置成功", AppRun.toast());
		assertTrue(find.isFinishing());

		// With a null intent, AppRun.launch builds one for the class. The reset's 654321 being
		// accepted as the old password shows the reset took effect.
		ChgCardPass change = AppRun.launch(ChgCardPass.class, null);
		assertEquals("密码修改成功", changePassword(change, "654321", "777777"));
	}

	@Test
	public void scoreScreenShowsRulesAndLevelTabs() {
		// Me → the face (编辑资料) → 积分
		logIn();
		// Tab index 3 is the one that shows face_iv, as the test's own comment traces it.
		App.getInstance().setCurr_index(3);
		MainActivity main = AppRun.launch(MainActivity.class, null);
		// Runs the main-looper tasks due now, so the tab's views are in place before the click.
		AppRun.idleFor(0);
		main.findViewById(R.id.face_iv).performClick();
		EditUserInfoActivity edit = (EditUserInfoActivity) AppRun.launch(EditUserInfoActivity.class, AppRun.nextIntent());
		AppRun.textView(edit.getWindow().getDecorView(), "积分").performClick();
		// The click starts ScoreActivity through an intent; AppRun.next creates and resumes it.
		ScoreActivity score = (ScoreActivity) AppRun.next();
		assertEquals("积分说明与等级规则", text(score, R.id.top_title_tv));
		// The rules tab fills scoreLL with 15 rows and scoreLL2 with 5.
		assertEquals(15, ((LinearLayout) score.findViewById(R.id.scoreLL)).getChildCount());
		assertEquals(5, ((LinearLayout) score.findViewById(R.id.scoreLL2)).getChildCount());
		List<String> rules = AppRun.texts(score.getWindow().getDecorView());
		assertTrue(rules.containsAll(Arrays.asList("新用户", "+10", "一次性", "每日签到", "删除话题", "-5", "无上限")));

		// The level tab removes scoreLL2 from the layout, so findViewById returns null, and shows
		// 6 level rows in scoreLL.
		score.findViewById(R.id.explain_rl).performClick();
		AppRun.idleFor(0);
		assertNull(score.findViewById(R.id.scoreLL2));
		assertEquals(6, ((LinearLayout) score.findViewById(R.id.scoreLL)).getChildCount());
		List<String> levels = AppRun.texts(score.getWindow().getDecorView());
		assertTrue(levels.containsAll(Arrays.asList("0", "Lv1,可发表话题", "50000", "Lv6,赠送为会员")));
		// The selected tab's title turns red.
		assertEquals(score.getResources().getColor(R.color.text_color_red), ((TextView) score.findViewById(R.id.explain_tv)).getCurrentTextColor());

		// Switching back to the rules tab brings scoreLL2 back with its 5 rows.
		score.findViewById(R.id.rule_rl).performClick();
		AppRun.idleFor(0);
		assertEquals(5, ((LinearLayout) score.findViewById(R.id.scoreLL2)).getChildCount());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void firstBindChecksHolderIdNumberCardNumberAndPassword() {
		logIn();
		// With no card bound yet, the screen shows the ID-number and password rows.
		final CardBindActivity bind = AppRun.launch(CardBindActivity.class, null);
		waitForBanks(bind);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.identify_rl).getVisibility());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.txpwd_rl).getVisibility());

		// Each submit fills every field, so only the one field under test is wrong. The checks
		// come in this order: holder, ID number, password, card number.
		assertEquals("持卡人不能空", submitCard(bind, "", ID_CARD, CARD_1, "135790"));
		// a wrong check digit, an impossible birthday, an unknown region, a short number
		for (String id : new String[] { "110105199003071238", "110105199002301231", "990105199003071239", "1101051990" }) {
			// The ID number is passed as the assert message, so a failure names the value that was
			// let through.
			assertEquals(id, "身份证号不存在或输入有误", submitCard(bind, "王小明", id, CARD_1, "135790"));
		}
		assertEquals("首次绑定请设置提现密码", submitCard(bind, "王小明", ID_CARD, CARD_1, ""));
		// a wrong check digit, too short, not digits
		for (String card : new String[] { "6225880137000123", "622588013700", "62258801370001a2" }) {
			assertEquals(card, "银行卡号输入有误", submitCard(bind, "王小明", ID_CARD, card, "135790"));
		}
		assertFalse(bind.isFinishing());
		// leaving a field with a bad number says so at once
		ShadowToast.reset();
		((EditText) bind.findViewById(R.id.cardnum_et)).setText("6225880137000123");
		// Giving the card field focus and then moving it to the holder field makes the screen
		// check the card number when the field loses focus.
		bind.findViewById(R.id.cardnum_et).requestFocus();
		bind.findViewById(R.id.carduser_et).requestFocus();
		assertEquals("银行卡号输入有误", AppRun.toast());

		// The same screen accepts a bind once all fields are right.
		assertEquals("恭喜！绑定成功", submitCard(bind, "王小明", ID_CARD, CARD_1, "135790"));
	}

	@Test
	public void laterBindsKeepTheHolderAndPasswordAndRefuseTheSameCard() {
		logIn();
		bindCard("王小明", CARD_1, "135790");
		CardBindActivity bind = AppRun.launch(CardBindActivity.class, null);
		waitForBanks(bind);
		// After a first bind, the ID-number and password rows are hidden and the holder is
		// prefilled and cannot be edited.
		assertEquals(View.GONE, bind.findViewById(R.id.identify_rl).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.txpwd_rl).getVisibility());
		assertEquals("王小明", text(bind, R.id.carduser_et));
		assertFalse(bind.findViewById(R.id.carduser_et).isEnabled());

		select(bind, "中国银行");
		// Passing null leaves the hidden fields alone. CARD_1 is refused as already bound,
		// "该银行卡已绑定", even with another bank chosen.
		assertEquals("该银行卡已绑定", submitCard(bind, null, null, CARD_1, null));
		assertEquals("恭喜！绑定成功", submitCard(bind, null, null, CARD_2, null));

		WithdrawalActivity withdraw = openWithdrawal();
		Spinner cards = (Spinner) withdraw.findViewById(R.id.banklist_spinner);
		// The spinner lists the cards in the order they were bound.
		assertEquals(2, cards.getCount());
		assertEquals("中国银行 尾号5670", cards.getItemAtPosition(1));
		// the first bind's password still guards the new card
		cards.setSelection(1);
		ShadowToast.reset();
		// The member has no income, so with the first bind's password this submit gets the balance
		// refusal.
		assertEquals("可提现金额不足", submitWithdrawal(withdraw, "1", "135790"));
	}

	@Test
	public void withoutACardTheWithdrawalScreenSendsToBinding() {
		logIn();
		WithdrawalActivity withdraw = openWithdrawal();
		// The balance loads as 0.00 even without a card.
		assertEquals("可提现金额0.00元", ((EditText) withdraw.findViewById(R.id.drawalcount_et)).getHint().toString());
		// Changing or resetting the password and submitting all need a card, so each of these
		// buttons toasts and starts the bind screen.
		int[] buttons = { R.id.chg_pass, R.id.fgt_pass, R.id.submit_btn };
		Intent toBind = null;
		for (int id : buttons) {
			ShadowToast.reset();
			withdraw.findViewById(id).performClick();
			assertEquals("您还未绑定银行卡", AppRun.toast());
			// toBind keeps the last intent, the one the submit button started.
			toBind = AppRun.nextIntent();
			assertEquals(CardBindActivity.class.getName(), toBind.getComponent().getClassName());
		}
		// a card bound from there shows on return
		CardBindActivity bind = AppRun.launch(CardBindActivity.class, toBind);
		waitForBanks(bind);
		select(bind, "招商银行");
		assertEquals("恭喜！绑定成功", submitCard(bind, "王小明", ID_CARD, CARD_1, "135790"));
		// Delivering the bind's result to the withdrawal screen makes it load the cards again, so
		// the spinner goes from 0 to 1.
		shadowOf(withdraw).receiveResult(toBind, Activity.RESULT_OK, null);
		final Spinner cards = (Spinner) withdraw.findViewById(R.id.banklist_spinner);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getCount() == 1;
			}
		});
		assertEquals("招商银行 尾号0122", cards.getSelectedItem());
	}

	@Test
	public void withdrawalAmountMustBeAPositiveSumUpToTheBalance() {
		String uid = logIn();
		WalletApi.income(uid, null, "插画约稿", "20");
		bindCard("王小明", CARD_1, "135790");
		WithdrawalActivity withdraw = openWithdrawal();
		// Empty, zero, negative, three-decimal and non-numeric amounts all get the same refusal.
		for (String money : new String[] { "", "0", "-5", "1.234", "abc" }) {
			assertEquals(money, "请输入正确的提现金额", submitWithdrawal(withdraw, money, "135790"));
		}
		// The bound is inclusive: 20.01 is over the 20 balance and refused, while exactly 20 is
		// paid out.
		assertEquals("可提现金额不足", submitWithdrawal(withdraw, "20.01", "135790"));
		assertEquals("恭喜！您的提现24小时内到帐", submitWithdrawal(withdraw, "20", "135790"));

		WithdrawalActivity again = openWithdrawal();
		assertEquals("可提现金额0.00元", ((EditText) again.findViewById(R.id.drawalcount_et)).getHint().toString());
		// After the full amount is paid out, even 0.01 is more than the balance.
		assertEquals("可提现金额不足", submitWithdrawal(again, "0.01", "135790"));
	}

	@Test
	public void unbindAndResetRefuseWrongPasswordCodeOrCardDetails() {
		String mobile = nextMobile();
		logIn(mobile);
		bindCard("王小明", CARD_1, "135790");
		WithdrawalActivity withdraw = openWithdrawal();
		withdraw.findViewById(R.id.fgt_pass).performClick();
		Intent toFind = AppRun.nextIntent();
		// The forgot-password intent carries the card id, which UnBindCard takes as "cardID".
		String cardId = toFind.getStringExtra("bid");

		UnBindCard unbind = AppRun.launch(UnBindCard.class, new Intent().putExtra("cardID", cardId));
		((EditText) unbind.findViewById(R.id.editText1)).setText("000000");
		unbind.findViewById(R.id.submit_btn).performClick();
		assertEquals("提现密码错误", AppRun.toast());
		assertFalse(unbind.isFinishing());
		// Without a card id, the submit toasts an error and closes the screen.
		UnBindCard noCard = AppRun.launch(UnBindCard.class, new Intent());
		noCard.findViewById(R.id.submit_btn).performClick();
		assertEquals("信息异常，请稍后再试!", AppRun.toast());
		assertTrue(noCard.isFinishing());

		FindDrawalPassActivity find = (FindDrawalPassActivity) AppRun.launch(FindDrawalPassActivity.class, toFind);
		waitForText(find, R.id.bankname_et, "招商银行");
		find.findViewById(R.id.authcode_btn).performClick();
		waitForSms(mobile);
		String code = BackendServer.smsCode(mobile);
		// The wrong code always differs from the real one: "111111" if the backend sent "000000",
		// otherwise "000000".
		String wrongCode = code.equals("000000") ? "111111" : "000000";
		assertEquals("手机验证码错误", submitReset(find, "王小明", CARD_1, wrongCode));
		// A holder or card that doesn't match the bound card is refused, even with the right code.
		assertEquals("持卡人或银行卡号与绑定信息不符", submitReset(find, "王小华", CARD_1, code));
		assertEquals("持卡人或银行卡号与绑定信息不符", submitReset(find, "王小明", CARD_2, code));
		// A number that fails the card-number check is refused before it is compared with the
		// bound card.
		assertEquals("银行卡号输入有误", submitReset(find, "王小明", "6225880137000123", code));
		assertFalse(find.isFinishing());
		// the password was not changed by any of them
		((EditText) unbind.findViewById(R.id.editText1)).setText("135790");
		ShadowToast.reset();
		unbind.findViewById(R.id.submit_btn).performClick();
		assertEquals("解除绑定成功", AppRun.toast());

		// Without "bid", the screen toasts when it starts, and the submit toasts the same thing.
		FindDrawalPassActivity noBid = AppRun.launch(FindDrawalPassActivity.class, new Intent());
		assertEquals("加载异常，请退出当前页面后重试", AppRun.toast());
		ShadowToast.reset();
		noBid.findViewById(R.id.submit_btn).performClick();
		assertEquals("加载异常，请退出当前页面后重试", AppRun.toast());
	}

	// ---------------------------------------------------------------- helpers

	private static String nextMobile() {
		// For example, the first call sets 1 and gives "13655500001". The number is padded to four
		// digits and only grows longer past 9999.
		mobiles++;
		return String.format("1365550%04d", mobiles);
	}

	private static String logIn() {
		return logIn(nextMobile());
	}

	/** a new member logged in through the phone login; returns the uid */
	private static String logIn(String mobile) {
		// Unlike AppRun.logIn, this does not wait for the IM login. It only checks that the login
		// starts MainActivity, then clears the toasts the login showed.
		String uid = BackendServer.createMember(mobile, "login-pw", "小明");
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		((EditText) login.findViewById(R.id.mobileEt)).setText(mobile);
		((EditText) login.findViewById(R.id.passwordEt)).setText("login-pw");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		ShadowToast.reset();
		return uid;
	}

	/** binds a card at 招商银行 through the bind screen (first bind: holder, ID number, password) */
	private static void bindCard(String holder, String number, String password) {
		CardBindActivity bind = AppRun.launch(CardBindActivity.class, null);
		waitForBanks(bind);
		fillCard(bind, holder, ID_CARD, number, "招商银行", password);
		bind.findViewById(R.id.submit_btn).performClick();
		assertEquals("恭喜！绑定成功", AppRun.toast());
		ShadowToast.reset();
	}

	private static WithdrawalActivity openWithdrawal() {
		WithdrawalActivity withdraw = AppRun.launch(WithdrawalActivity.class, null);
		// The hint takes the "可提现金额" prefix only once the balance has loaded, which makes it a
		// sign the screen is ready.
		waitForHint(withdraw, R.id.drawalcount_et, "可提现金额");
		ShadowToast.reset();
		return withdraw;
	}

	/**
	 * The bank is selected last. The spinner must hold the bank list by then, which is why callers
	 * wait with waitForBanks first.
	 */
	private static void fillCard(Activity bind, String holder, String id, String number, String bank, String password) {
		((EditText) bind.findViewById(R.id.carduser_et)).setText(holder);
		((EditText) bind.findViewById(R.id.identify_et)).setText(id);
		((EditText) bind.findViewById(R.id.cardnum_et)).setText(number);
		((EditText) bind.findViewById(R.id.txpwd_et)).setText(password);
		select(bind, bank);
	}

	/** fills the fields given (null leaves one as it is), submits and returns the toast */
	private static String submitCard(Activity bind, String holder, String id, String number, String password) {
		if (holder != null) {
			((EditText) bind.findViewById(R.id.carduser_et)).setText(holder);
		}
		if (id != null) {
			((EditText) bind.findViewById(R.id.identify_et)).setText(id);
		}
		((EditText) bind.findViewById(R.id.cardnum_et)).setText(number);
		if (password != null) {
			((EditText) bind.findViewById(R.id.txpwd_et)).setText(password);
		}
		// Clears toasts left by earlier steps so that AppRun.toast returns the one this submit
		// shows, not an older unread one.
		ShadowToast.reset();
		bind.findViewById(R.id.submit_btn).performClick();
		return AppRun.toast();
	}

	private static void select(Activity activity, String bank) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.banklist_spinner);
		// Items are compared by equals against the spinner's items; a missing bank fails the test
		// with its name.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (bank.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no bank " + bank);
	}

	private static String submitWithdrawal(Activity withdraw, String money, String password) {
		((EditText) withdraw.findViewById(R.id.drawalcount_et)).setText(money);
		((EditText) withdraw.findViewById(R.id.txpwd_et)).setText(password);
		ShadowToast.reset();
		withdraw.findViewById(R.id.submit_btn).performClick();
		return AppRun.toast();
	}

	private static String changePassword(Activity change, String old, String fresh) {
		((EditText) change.findViewById(R.id.editText1)).setText(old);
		((EditText) change.findViewById(R.id.txpwd_et)).setText(fresh);
		ShadowToast.reset();
		change.findViewById(R.id.submit_btn).performClick();
		return AppRun.toast();
	}

	/**
	 * Fills all four reset fields; submitReset always sets the new password to 654321.
	 */
	private static void fillReset(Activity find, String holder, String number, String code, String password) {
		((EditText) find.findViewById(R.id.carduser_et)).setText(holder);
		((EditText) find.findViewById(R.id.cardnum_et)).setText(number);
		((EditText) find.findViewById(R.id.authcode_et)).setText(code);
		((EditText) find.findViewById(R.id.txpwd_et)).setText(password);
	}

	private static String submitReset(Activity find, String holder, String number, String code) {
		fillReset(find, holder, number, code, "654321");
		ShadowToast.reset();
		find.findViewById(R.id.submit_btn).performClick();
		return AppRun.toast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForText(final Activity activity, final int id, final String expected) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(id);
				// The view may be missing from the layout while a page loads, so null counts as
				// not yet shown.
				return v != null && expected.equals(((TextView) v).getText().toString());
			}
		});
	}

	private static void waitForHint(final Activity activity, final int id, final String prefix) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CharSequence hint = ((TextView) activity.findViewById(id)).getHint();
				return hint != null && hint.toString().startsWith(prefix);
			}
		});
	}

	private static void waitForBanks(final Activity bind) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The bind screen loads its bank list by request, and an empty spinner means that
				// request has not answered yet.
				return ((Spinner) bind.findViewById(R.id.banklist_spinner)).getCount() > 0;
			}
		});
	}

	private static void waitForSms(final String mobile) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The backend holds a code for a mobile only once the app's request for one has
				// reached it.
				return BackendServer.smsCode(mobile) != null;
			}
		});
	}

	/** waits until the card list, loaded anew (after the adapter before), holds this many cards (its footer is the add-card row) */
	private static void waitForCards(BankListActivity banks, final ListAdapter before, final int count) {
		final ListView list = (ListView) banks.findViewById(R.id.bank_lv);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				// Counts the footer, so for example one card means 2 entries. The check that the
				// adapter is not before makes it wait for the adapter a reload builds, not one
				// shown earlier with that count.
				return a != null && a != before && a.getCount() == count + 1;
			}
		});
	}

	private static View footer(BankListActivity banks) {
		ListAdapter a = ((ListView) banks.findViewById(R.id.bank_lv)).getAdapter();
		// The footer is the adapter's last entry, and its text is checked so that a click lands on
		// the add-card row.
		View footer = a.getView(a.getCount() - 1, null, null);
		assertEquals("+ 添加银行卡", ((TextView) footer).getText().toString());
		return footer;
	}

	/** the record list of the wallet page shown (with its "more" footer) */
	private static ListAdapter rows(Activity wallet) {
		// The pull-to-refresh view wraps the ListView whose adapter holds the rows, so
		// getRefreshableView is read first.
		return ((PullToRefreshListView) wallet.findViewById(R.id.lv_item_loves)).getRefreshableView().getAdapter();
	}
}
