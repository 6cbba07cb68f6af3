package com.zenrerel.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Backend stand-in, wallet: income from sold orders, withdrawals, bank cards and the withdrawal
 * password (api_user_capital/*), and the SMS code to the member's own mobile (api_user_main/code).
 * Bank names a card can be bound to are admin-side: seed.json "capital_banks".
 */
public class WalletApi {

	/** one member's wallet; created on first use */
	static class Account {
		String uid;
		/** card holder, given on the first bind */
		String realname = "";
		String idcard = "";
		/** md5 of the withdrawal password, as the app sends it; "" until the first bind */
		String password = "";
		BigDecimal income = BigDecimal.ZERO;
		BigDecimal withdrawn = BigDecimal.ZERO;
		final List<Income> incomes = new ArrayList<Income>();
		final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
		final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	}

	static class Income {
		String id;
		/** who paid (may be null) */
		String fromUid;
		String title;
		BigDecimal amount;
		long time;
	}

	static class Withdrawal {
		String cardLabel;
		BigDecimal amount;
		long time;
	}

	static class Card {
		String id;
		String bankName;
		String account;
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static int lastId;

	/**
	 * A sold order's money for the seller uid (the order area calls this when an order completes):
	 * fromUid is the buyer (may be null), title what was sold, amount in yuan ("50" or "49.90").
	 */
	public static void income(String uid, String fromUid, String title, String amount) {
		synchronized (State.get()) {
			Account a = account(uid);
			Income in = new Income();
			in.id = nextId();
			in.fromUid = fromUid;
			in.title = title;
			in.amount = new BigDecimal(amount);
			in.time = State.now();
			a.incomes.add(in);
			a.income = a.income.add(in.amount);
		}
	}

	public static void register(Router r) {
		r.path("api_user_capital/record", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return record(c);
			}
		});
		r.path("api_user_capital/withdraw", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return withdrawList(c);
			}
		});
		r.path("api_user_capital/getwith", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getWith(c);
			}
		});
		r.path("api_user_capital/dowith", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return doWith(c);
			}
		});
		r.path("api_user_capital/bank", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return bank(c);
			}
		});
		r.path("api_user_capital/dobank", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return doBank(c);
			}
		});
		r.path("api_user_capital/banklist", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return bankList(c);
			}
		});
		r.path("api_user_capital/delbank", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return delBank(c);
			}
		});
		r.path("api_user_capital/password", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return password(c);
			}
		});
		r.path("api_user_capital/getforget", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return getForget(c);
			}
		});
		r.path("api_user_capital/forget", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return forget(c);
			}
		});
		r.path("api_user_main/code", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return code(c);
			}
		});
	}

	// ---------------------------------------------------------------- endpoints

	/** ps, p → data.capital{income, withdraw (available)}, data.list: income rows, newest first */
	static Reply record(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		JsonArray list = new JsonArray();
		List<Income> rows = page(newestFirst(a.incomes), c);
		for (Income in : rows) {
			State.Member from = State.get().member(in.fromUid);
			JsonObject o = new JsonObject();
			o.addProperty("id", in.id);
			o.addProperty("uid", from == null ? "" : from.uid);
			o.addProperty("face", from == null ? "" : from.face);
			o.addProperty("nickname", from == null ? "" : from.nickname);
			o.addProperty("type", "收入");
			o.addProperty("change_num", "+" + money(in.amount));
			o.addProperty("remark", in.title);
			o.addProperty("dateline", String.valueOf(in.time));
			list.add(o);
		}
		JsonObject capital = new JsonObject();
		capital.addProperty("income", money(a.income));
		capital.addProperty("withdraw", money(balance(a)));
		JsonObject data = new JsonObject();
		data.add("capital", capital);
		data.add("list", list);
		return Reply.ok(data);
	}

	/** ps, p → data.withdraw (total withdrawn), data.list: withdrawals, newest first */
	static Reply withdrawList(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		JsonArray list = new JsonArray();
		for (Withdrawal w : page(newestFirst(a.withdrawals), c)) {
			JsonObject o = new JsonObject();
			o.addProperty("title", "提现至" + w.cardLabel);
			// paid out by hand within 24 hours; no screen marks it paid
			o.addProperty("state", "处理中");
			o.addProperty("dateline", String.valueOf(w.time));
			o.addProperty("amount", money(w.amount));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("withdraw", money(a.withdrawn));
		data.add("list", list);
		return Reply.ok(data);
	}

	/** data.withdraw (available), data.bank[]{id, bank} */
	static Reply getWith(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		JsonObject data = new JsonObject();
		data.addProperty("withdraw", money(balance(a)));
		data.add("bank", cardList(a));
		return Reply.ok(data);
	}

	/** bid, money, password (md5): a withdrawal to one of the member's cards */
	static Reply doWith(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		Card card = a.cards.get(c.param("bid"));
		if (card == null) {
			return Reply.fail("3001", "银行卡不存在");
		}
		BigDecimal amount = amount(c.param("money"));
		if (amount == null) {
			return Reply.fail("3002", "请输入正确的提现金额");
		}
		if (!passwordMatches(a, c.param("password"))) {
			return Reply.fail("3003", "提现密码错误");
		}
		if (amount.compareTo(balance(a)) > 0) {
			return Reply.fail("3004", "可提现金额不足");
		}
		Withdrawal w = new Withdrawal();
		w.cardLabel = label(card);
		w.amount = amount;
		w.time = State.now();
		a.withdrawals.add(w);
		a.withdrawn = a.withdrawn.add(amount);
		return Reply.ok();
	}

	/** data.isone ("1" first bind: no holder or withdrawal password yet), realname, bank[] (names) */
	static Reply bank(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		JsonObject data = new JsonObject();
		data.addProperty("isone", a.password.length() == 0 ? "1" : "0");
		data.addProperty("realname", a.realname);
		JsonArray names = new JsonArray();
		for (String name : bankNames()) {
			names.add(name);
		}
		data.add("bank", names);
		return Reply.ok(data);
	}

	/** bank_name, account; on the first bind also realname, idcard, password (md5) */
	static Reply doBank(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		String bankName = c.param("bank_name");
		String number = c.param("account");
		if (!bankNames().contains(bankName)) {
			return Reply.fail("3005", "请选择开户银行");
		}
		if (!number.matches("[0-9]{13,19}")) {
			return Reply.fail("3006", "银行卡号输入有误");
		}
		boolean first = a.password.length() == 0;
		if (first && (c.param("realname").length() == 0 || c.param("idcard").length() == 0
				|| c.param("password").length() == 0)) {
			return Reply.fail("3007", "首次绑定请填写持卡人、身份证号和提现密码");
		}
		for (Card other : a.cards.values()) {
			if (other.account.equals(number)) {
				return Reply.fail("3008", "该银行卡已绑定");
			}
		}
		if (first) {
			a.realname = c.param("realname");
			a.idcard = c.param("idcard");
			a.password = c.param("password");
		}
		Card card = new Card();
		card.id = nextId();
		card.bankName = bankName;
		card.account = number;
		a.cards.put(card.id, card);
		return Reply.ok();
	}

	/** data.list[]{id, bank} */
	static Reply bankList(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		JsonObject data = new JsonObject();
		data.add("list", cardList(account(m.uid)));
		return Reply.ok(data);
	}

	/** id, password (md5): unbind one card */
	static Reply delBank(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		if (!a.cards.containsKey(c.param("id"))) {
			return Reply.fail("3001", "银行卡不存在");
		}
		if (!passwordMatches(a, c.param("password"))) {
			return Reply.fail("3003", "提现密码错误");
		}
		a.cards.remove(c.param("id"));
		return Reply.ok();
	}

	/** password (old, md5), newpassword (md5) */
	static Reply password(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		if (a.password.length() == 0) {
			return Reply.fail("3009", "请先绑定银行卡并设置提现密码");
		}
		if (!passwordMatches(a, c.param("password"))) {
			return Reply.fail("3010", "原提现密码错误");
		}
		if (c.param("newpassword").length() == 0) {
			return Reply.fail("3011", "请输入新密码");
		}
		a.password = c.param("newpassword");
		return Reply.ok();
	}

	/** bid → data.bank{account_name, bank_name, account}: holder and number shown masked, as hints */
	static Reply getForget(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		Card card = a.cards.get(c.param("bid"));
		if (card == null) {
			return Reply.fail("3001", "银行卡不存在");
		}
		JsonObject bank = new JsonObject();
		bank.addProperty("account_name", maskName(a.realname));
		bank.addProperty("bank_name", card.bankName);
		bank.addProperty("account", maskNumber(card.account));
		JsonObject data = new JsonObject();
		data.add("bank", bank);
		return Reply.ok(data);
	}

	/** bid, realname, bank_name, account, code (SMS to the member's mobile), password (md5): a new password */
	static Reply forget(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Account a = account(m.uid);
		Card card = a.cards.get(c.param("bid"));
		if (card == null) {
			return Reply.fail("3001", "银行卡不存在");
		}
		if (!a.realname.equals(c.param("realname")) || !card.bankName.equals(c.param("bank_name"))
				|| !card.account.equals(c.param("account"))) {
			return Reply.fail("3012", "持卡人或银行卡号与绑定信息不符");
		}
		if (!SmsGateway.check(m.mobile, c.param("code"))) {
			return Reply.fail("2005", "手机验证码错误");
		}
		if (c.param("password").length() == 0) {
			return Reply.fail("3011", "请输入新密码");
		}
		SmsGateway.used(m.mobile);
		a.password = c.param("password");
		return Reply.ok();
	}

	/** an SMS code to the current member's own mobile */
	static Reply code(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		if (!MemberApi.isMobile(m.mobile)) {
			return Reply.fail("2006", "您还未绑定手机号");
		}
		SmsGateway.send(m.mobile);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- helpers

	private static Account account(String uid) {
		Account a = accounts.get(uid);
		if (a == null) {
			a = new Account();
			a.uid = uid;
			accounts.put(uid, a);
		}
		return a;
	}

	private static String nextId() {
		lastId++;
		return String.valueOf(lastId);
	}

	private static BigDecimal balance(Account a) {
		return a.income.subtract(a.withdrawn);
	}

	private static boolean passwordMatches(Account a, String md5) {
		return a.password.length() > 0 && a.password.equalsIgnoreCase(md5);
	}

	/** a positive amount with at most two decimals, else null */
	private static BigDecimal amount(String s) {
		if (!s.matches("[0-9]+(\\.[0-9]{1,2})?")) {
			return null;
		}
		BigDecimal v = new BigDecimal(s);
		return v.signum() > 0 ? v : null;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** "招商银行 尾号0123" */
	private static String label(Card card) {
		String n = card.account;
		return card.bankName + " 尾号" + n.substring(Math.max(0, n.length() - 4));
	}

	private static JsonArray cardList(Account a) {
		JsonArray list = new JsonArray();
		for (Card card : a.cards.values()) {
			JsonObject o = new JsonObject();
			o.addProperty("id", card.id);
			o.addProperty("bank", label(card));
			list.add(o);
		}
		return list;
	}

	/** "王小明" → "**明" */
	private static String maskName(String name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length() - 1; i++) {
			b.append('*');
		}
		return b.append(name.length() > 0 ? name.substring(name.length() - 1) : "").toString();
	}

	/** "6225880137000123" → "**** **** **** 0123" */
	private static String maskNumber(String number) {
		return "**** **** **** " + number.substring(Math.max(0, number.length() - 4));
	}

	private static List<String> bankNames() {
		List<String> names = new ArrayList<String>();
		JsonElement seeded = State.get().seed("capital_banks");
		if (seeded != null && seeded.isJsonArray()) {
			for (JsonElement e : seeded.getAsJsonArray()) {
				names.add(e.getAsString());
			}
		}
		return names;
	}

	private static <T> List<T> newestFirst(List<T> rows) {
		List<T> out = new ArrayList<T>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** p (1-based) and ps (rows a page) of the request */
	private static <T> List<T> page(List<T> rows, Call c) {
		int ps = number(c.param("ps"), 25);
		int p = number(c.param("p"), 1);
		int from = (p - 1) * ps;
		if (from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + ps)));
	}

	private static int number(String s, int otherwise) {
		try {
			int v = Integer.parseInt(s);
			return v > 0 ? v : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
