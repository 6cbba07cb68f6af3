package com.zenrerel.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * Backend stand-in, orders of services: ordering (api_info_buy/*), paying through WeChat Pay
 * (api_pay/doPay answers the prepay fields; the WeChat stand-in never pays, so nothing here marks
 * an order paid), the order lists and detail, the order code, cancelling, the buyer's review and the
 * seller's reply (api_info_comment/add). Cancel reasons come from seed.json ("order_cancel").
 *
 * States: 1 待支付, 2 未消费 (paid or free; the buyer shows the code), 3 待评价 (the seller scanned
 * the code), 4 已取消, 5 已完成 (the seller replied), 6 已评价.
 */
public class OrderApi {

	public static class Order {
		public String orderSn;
		public String infoId;
		/** the buyer */
		public String buyerUid;
		/** the seller, owner of the service */
		public String sellerUid;
		public String title;
		public String price;
		public String unit;
		public String nums;
		/** price × nums, "0.00" */
		public String amount;
		public String remark = "";
		public String payid = "";
		public String state;
		public String isPay;
		public String cancelReason = "";
		public String prepayId = "";
		/** unix seconds */
		public long dateline;
		public InfoApi.Comment evaluate;
		public InfoApi.Comment reply;
	}

	/** order_sn → order, in ordering sequence */
	static final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	public static void register(Router r) {
		r.path("api_info_buy/forbuy", new Router.Handler() {
			public Reply handle(Call c) {
				return forBuy(c);
			}
		});
		r.path("api_info_buy/dobuy", new Router.Handler() {
			public Reply handle(Call c) {
				return doBuy(c);
			}
		});
		r.path("api_info_buy/getbuy", new Router.Handler() {
			public Reply handle(Call c) {
				return getBuy(c);
			}
		});
		r.path("api_info_buy/list", new Router.Handler() {
			public Reply handle(Call c) {
				return buyers(c);
			}
		});
		r.path("api_pay/doPay", new Router.Handler() {
			public Reply handle(Call c) {
				return doPay(c);
			}
		});
		r.path("api_user_order/list", new Router.Handler() {
			public Reply handle(Call c) {
				return list(c);
			}
		});
		r.path("api_user_order/detail", new Router.Handler() {
			public Reply handle(Call c) {
				return detail(c);
			}
		});
		r.path("api_user_order/code", new Router.Handler() {
			public Reply handle(Call c) {
				return code(c);
			}
		});
		r.path("api_user_order/getcancel", new Router.Handler() {
			public Reply handle(Call c) {
				return cancelReasons(c);
			}
		});
		r.path("api_user_order/cancel", new Router.Handler() {
			public Reply handle(Call c) {
				return cancel(c);
			}
		});
		r.path("api_info_comment/add", new Router.Handler() {
			public Reply handle(Call c) {
				return review(c);
			}
		});
	}

	// ---------------------------------------------------------------- for other areas and tests

	/** the member's sold orders (newest first): price, amount and state are read from each */
	public static List<Order> soldOrders(String sellerUid) {
		synchronized (State.get()) {
			List<Order> out = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.sellerUid.equals(sellerUid)) {
					out.add(o);
				}
			}
			Collections.reverse(out);
			return out;
		}
	}

	public static Order order(String orderSn) {
		synchronized (State.get()) {
			return orderSn == null ? null : orders.get(orderSn);
		}
	}

	/**
	 * The seller scans the buyer's order code (a camera path, done here the way the scan would
	 * do it): an order waiting for its code (state 2) becomes 待评价 (state 3), and a paid one's
	 * amount goes to the seller's wallet. False otherwise.
	 */
	public static boolean scan(String sellerUid, String orderSn) {
		synchronized (State.get()) {
			Order o = orders.get(orderSn);
			if (o == null || !o.sellerUid.equals(sellerUid) || !"2".equals(o.state)) {
				return false;
			}
			o.state = "3";
			// the service is consumed: what the buyer paid becomes the seller's income
			if ("1".equals(o.isPay) && new java.math.BigDecimal(o.amount).signum() > 0) {
				WalletApi.income(o.sellerUid, o.buyerUid, o.title, o.amount);
			}
			return true;
		}
	}

	/** an order of the service as api_info_buy/dobuy makes it; its order_sn */
	public static String buy(String buyerUid, String infoId, int nums, String remark) {
		synchronized (State.get()) {
			return newOrder(buyerUid, InfoApi.info(infoId), nums, remark).orderSn;
		}
	}

	/** the buyer's text review of a consumed order, as api_info_comment/add makes it */
	public static void review(String orderSn, String content) {
		synchronized (State.get()) {
			Order o = orders.get(orderSn);
			if (!"3".equals(o.state)) {
				throw new IllegalStateException("order " + orderSn + " is not consumed");
			}
			State.Member buyer = State.get().member(o.buyerUid);
			o.evaluate = InfoApi.addComment(InfoApi.info(o.infoId), buyer, "", content, "1", new JsonArray());
			o.state = "6";
		}
	}

	/** forgets every order */
	public static void clear() {
		synchronized (State.get()) {
			orders.clear();
		}
	}

	/** paid (or free) orders of the service that were not cancelled */
	static int buysOf(String infoId) {
		int n = 0;
		for (Order o : orders.values()) {
			if (o.infoId.equals(infoId) && "1".equals(o.isPay) && !"4".equals(o.state)) {
				n++;
			}
		}
		return n;
	}

	static boolean hasBought(String uid, String infoId) {
		for (Order o : orders.values()) {
			if (o.infoId.equals(infoId) && o.buyerUid.equals(uid) && !"4".equals(o.state)) {
				return true;
			}
		}
		return false;
	}

	static String stateName(String state) {
		if ("1".equals(state)) {
			return "待支付";
		} else if ("2".equals(state)) {
			return "未消费";
		} else if ("3".equals(state)) {
			return "待评价";
		} else if ("4".equals(state)) {
			return "已取消";
		} else if ("5".equals(state)) {
			return "已完成";
		} else if ("6".equals(state)) {
			return "已评价";
		}
		return "";
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static Reply noSuchOrder() {
		return Reply.fail("7001", "订单不存在");
	}

	/** the order of this member (as buyer or seller), or null */
	private static Order ordersOf(State.Member m, String orderSn) {
		Order o = orders.get(orderSn);
		if (o == null || !(o.buyerUid.equals(m.uid) || o.sellerUid.equals(m.uid))) {
			return null;
		}
		return o;
	}

	// ---------------------------------------------------------------- ordering

	/** id → data: me, adduser, title, price, unit, pay (the ways to pay) */
	static Reply forBuy(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		InfoApi.Info i = InfoApi.info(c.param("id"));
		if (i == null) {
			return InfoApi.noSuchInfo();
		}
		if (i.uid.equals(m.uid)) {
			return Reply.fail("7002", "不能约自己发布的服务");
		}
		JsonObject data = new JsonObject();
		data.add("me", InfoApi.userBrief(m));
		data.add("adduser", InfoApi.userBrief(State.get().member(i.uid)));
		data.addProperty("title", i.title);
		data.addProperty("price", i.price);
		data.addProperty("unit", i.unit);
		JsonElement pay = State.get().seed("pay_types");
		data.add("pay", pay != null ? pay.deepCopy() : new JsonArray());
		return Reply.ok(data);
	}

	/** id, nums, amount, payid, remark → a new order (free ones count as paid) → data.order_sn */
	static Reply doBuy(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		InfoApi.Info i = InfoApi.info(c.param("id"));
		if (i == null) {
			return InfoApi.noSuchInfo();
		}
		if (i.uid.equals(m.uid)) {
			return Reply.fail("7002", "不能约自己发布的服务");
		}
		int nums = InfoApi.parseInt(c.param("nums"), 0);
		if (nums < 1) {
			return Reply.fail("7003", "购买数量至少需要1份");
		}
		Order o = newOrder(m.uid, i, nums, c.param("remark"));
		o.payid = c.param("payid");
		JsonObject data = new JsonObject();
		data.addProperty("order_sn", o.orderSn);
		return Reply.ok(data);
	}

	/** the amount is the server's own price × nums, whatever the app computed; a free order counts as paid */
	private static Order newOrder(String buyerUid, InfoApi.Info i, int nums, String remark) {
		Order o = new Order();
		o.orderSn = newOrderSn();
		o.infoId = i.id;
		o.buyerUid = buyerUid;
		o.sellerUid = i.uid;
		o.title = i.title;
		o.price = i.price;
		o.unit = i.unit;
		o.nums = String.valueOf(nums);
		double amount = Double.parseDouble(i.price) * nums;
		o.amount = money(amount);
		o.remark = remark;
		boolean free = amount == 0;
		o.state = free ? "2" : "1";
		o.isPay = free ? "1" : "0";
		o.dateline = State.now();
		orders.put(o.orderSn, o);
		return o;
	}

	private static String newOrderSn() {
		String sn;
		do {
			sn = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date()) + State.get().digits(8);
		} while (orders.containsKey(sn));
		return sn;
	}

	/** id (the service) → the member's latest order of it: data.order_sn, title, price, unit, nums, amount, dateline, remark */
	static Reply getBuy(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order found = null;
		for (Order o : orders.values()) {
			if (o.infoId.equals(c.param("id")) && o.buyerUid.equals(m.uid)) {
				found = o;
			}
		}
		if (found == null) {
			return noSuchOrder();
		}
		JsonObject data = new JsonObject();
		data.add("me", InfoApi.userBrief(m));
		data.add("adduser", InfoApi.userBrief(State.get().member(found.sellerUid)));
		data.addProperty("order_sn", found.orderSn);
		data.addProperty("title", found.title);
		data.addProperty("price", found.price);
		data.addProperty("unit", found.unit);
		data.addProperty("nums", found.nums);
		data.addProperty("amount", found.amount);
		data.addProperty("dateline", InfoApi.time(found.dateline));
		data.addProperty("remark", found.remark);
		return Reply.ok(data);
	}

	/** id, p, ps → data.list of who ordered the service (paid or free, not cancelled), newest first */
	static Reply buyers(Call c) {
		List<Order> all = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.infoId.equals(c.param("id")) && "1".equals(o.isPay) && !"4".equals(o.state)) {
				all.add(o);
			}
		}
		Collections.reverse(all);
		JsonArray list = new JsonArray();
		for (Order o : InfoApi.page(all, c)) {
			State.Member buyer = State.get().member(o.buyerUid);
			JsonObject b = InfoApi.userBrief(buyer);
			b.addProperty("dateline", InfoApi.time(o.dateline));
			b.addProperty("nums", o.nums);
			b.addProperty("amount", o.amount);
			list.add(b);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** order_sn of the member's unpaid order → data.payid and data.paydata (WeChat Pay's prepay fields) */
	static Reply doPay(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order o = orders.get(c.param("order_sn"));
		if (o == null || !o.buyerUid.equals(m.uid)) {
			return noSuchOrder();
		}
		if (!"1".equals(o.state)) {
			return Reply.fail("7004", "该订单无需支付");
		}
		State st = State.get();
		o.prepayId = "wx" + st.digits(12) + st.token(16);
		JsonObject paydata = new JsonObject();
		paydata.addProperty("prepayid", o.prepayId);
		paydata.addProperty("packageValue", "Sign=WXPay");
		paydata.addProperty("noncestr", st.token(32));
		paydata.addProperty("timestamp", String.valueOf(State.now()));
		paydata.addProperty("sign", State.md5(o.prepayId + o.orderSn).toUpperCase(Locale.US));
		JsonObject data = new JsonObject();
		data.addProperty("payid", o.payid.length() > 0 ? o.payid : "1");
		data.add("paydata", paydata);
		return Reply.ok(data);
	}

	// ---------------------------------------------------------------- the member's orders

	/** t = my (bought) | buy (sold), p, ps → data.list, newest first; a row shows the other party */
	static Reply list(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		boolean sold = "buy".equals(c.param("t"));
		List<Order> all = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if ((sold ? o.sellerUid : o.buyerUid).equals(m.uid)) {
				all.add(o);
			}
		}
		Collections.reverse(all);
		JsonArray list = new JsonArray();
		for (Order o : InfoApi.page(all, c)) {
			JsonObject row = InfoApi.userBrief(State.get().member(sold ? o.buyerUid : o.sellerUid));
			row.addProperty("order_sn", o.orderSn);
			row.addProperty("state", o.state);
			row.addProperty("state_name", stateName(o.state));
			row.addProperty("title", o.title);
			row.addProperty("nums", o.nums);
			row.addProperty("amount", o.amount);
			row.addProperty("dateline", InfoApi.time(o.dateline));
			row.addProperty("is_pay", o.isPay);
			row.addProperty("iseval", o.evaluate != null ? "1" : "0");
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return Reply.ok(data);
	}

	/** order_sn → data.order; the code image only for the buyer while the code is to be shown (state 2) */
	static Reply detail(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order o = ordersOf(m, c.param("order_sn"));
		if (o == null) {
			return noSuchOrder();
		}
		JsonObject order = new JsonObject();
		order.add("adduser", InfoApi.userBrief(State.get().member(o.sellerUid)));
		order.add("me", InfoApi.userBrief(State.get().member(o.buyerUid)));
		order.addProperty("order_sn", o.orderSn);
		order.addProperty("title", o.title);
		order.addProperty("price", o.price);
		order.addProperty("unit", o.unit);
		order.addProperty("nums", o.nums);
		order.addProperty("amount", o.amount);
		order.addProperty("dateline", InfoApi.time(o.dateline));
		order.addProperty("remark", o.remark);
		order.addProperty("state", o.state);
		order.addProperty("evaluate", o.evaluate != null ? "1" : "0");
		order.add("evaluate_info", commentInfo(o.evaluate));
		order.addProperty("replay", o.reply != null ? "1" : "0");
		order.add("replay_info", commentInfo(o.reply));
		order.addProperty("codeimg", "2".equals(o.state) && o.buyerUid.equals(m.uid) ? codeImage(o) : "");
		JsonObject data = new JsonObject();
		data.add("order", order);
		return Reply.ok(data);
	}

	/** {content, typeid, typedata}; without a comment there is no content (the app reads that as "none") */
	private static JsonObject commentInfo(InfoApi.Comment cm) {
		JsonObject o = new JsonObject();
		if (cm == null) {
			o.addProperty("typeid", "0");
			o.add("typedata", new JsonArray());
			return o;
		}
		o.addProperty("content", cm.content);
		o.addProperty("typeid", cm.typeid);
		o.add("typedata", cm.typedata.deepCopy());
		return o;
	}

	/** the order's code image, stored on the file host; its url */
	private static String codeImage(Order o) {
		String key = "ordercode/" + o.orderSn + ".png";
		State st = State.get();
		if (!st.files.containsKey(key)) {
			State.StoredFile f = new State.StoredFile();
			f.key = key;
			f.hash = key;
			f.contentType = "image/png";
			f.bytes = Pictures.code(o.orderSn);
			f.time = State.now();
			st.files.put(key, f);
		}
		return "http://files.shop.example/" + key;
	}

	/** order_sn → data.codeimg, for the buyer of an order whose code is to be scanned */
	static Reply code(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order o = orders.get(c.param("order_sn"));
		if (o == null || !o.buyerUid.equals(m.uid)) {
			return noSuchOrder();
		}
		if ("1".equals(o.state)) {
			return Reply.fail("7005", "订单还未支付");
		} else if ("4".equals(o.state)) {
			return Reply.fail("7005", "订单已取消");
		} else if (!"2".equals(o.state)) {
			return Reply.fail("7005", "该订单已验码");
		}
		JsonObject data = new JsonObject();
		data.addProperty("codeimg", codeImage(o));
		return Reply.ok(data);
	}

	/** data.info (the refund note) and data.reason[] from the seed */
	static Reply cancelReasons(Call c) {
		JsonElement seeded = State.get().seed("order_cancel");
		JsonObject data = seeded != null ? seeded.getAsJsonObject().deepCopy() : new JsonObject();
		return Reply.ok(data);
	}

	/** order_sn, reason: the buyer cancels an order not yet consumed (state 1 or 2) */
	static Reply cancel(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order o = orders.get(c.param("order_sn"));
		if (o == null || !o.buyerUid.equals(m.uid)) {
			return noSuchOrder();
		}
		if (!"1".equals(o.state) && !"2".equals(o.state)) {
			return Reply.fail("7006", "该订单不能取消");
		}
		o.state = "4";
		o.cancelReason = c.param("reason");
		return Reply.ok();
	}

	/**
	 * order_sn, content, picture (JSON list of url/width/height) or video (JSON thumb/fileurl/times):
	 * the buyer reviews a consumed order (3 → 6), the seller replies to the review (6 → 5). Both show
	 * under the service.
	 */
	static Reply review(Call c) {
		State.Member m = c.member();
		if (m == null) {
			return MemberApi.notLoggedIn();
		}
		Order o = orders.get(c.param("order_sn"));
		if (o == null || !(o.buyerUid.equals(m.uid) || o.sellerUid.equals(m.uid))) {
			return noSuchOrder();
		}
		if (c.param("content").trim().length() == 0) {
			return Reply.fail("7007", "请输入评价内容");
		}
		boolean buyer = o.buyerUid.equals(m.uid);
		if (buyer ? !"3".equals(o.state) : !"6".equals(o.state) || o.reply != null) {
			return Reply.fail("7008", buyer ? "当前订单不能评价" : "当前订单不能回复");
		}
		JsonArray typedata = new JsonArray();
		String typeid = "1";
		if (c.param("picture").trim().length() > 0) {
			for (JsonElement e : JsonParser.parseString(c.param("picture")).getAsJsonArray()) {
				JsonObject p = e.getAsJsonObject();
				JsonObject t = new JsonObject();
				t.addProperty("url", p.get("url").getAsString());
				t.addProperty("width", p.has("width") ? p.get("width").getAsString() : "");
				t.addProperty("height", p.has("height") ? p.get("height").getAsString() : "");
				t.addProperty("thumb", "");
				t.addProperty("fileurl", "");
				t.addProperty("times", "");
				typedata.add(t);
			}
			typeid = typedata.size() > 0 ? "2" : "1";
		} else if (c.param("video").trim().length() > 0) {
			JsonObject v = JsonParser.parseString(c.param("video")).getAsJsonObject();
			JsonObject t = new JsonObject();
			t.addProperty("url", "");
			t.addProperty("width", "");
			t.addProperty("height", "");
			t.addProperty("thumb", v.get("thumb").getAsString());
			t.addProperty("fileurl", v.get("fileurl").getAsString());
			t.addProperty("times", v.get("times").getAsString());
			typedata.add(t);
			typeid = "3";
		}
		InfoApi.Info info = InfoApi.info(o.infoId);
		String cuid = buyer ? "" : o.buyerUid;
		InfoApi.Comment cm;
		if (info != null) {
			cm = InfoApi.addComment(info, m, cuid, c.param("content").trim(), typeid, typedata);
		} else {
			cm = new InfoApi.Comment();
			cm.uid = m.uid;
			cm.cuid = cuid;
			cm.content = c.param("content").trim();
			cm.typeid = typeid;
			cm.typedata = typedata;
			cm.dateline = State.now();
		}
		if (buyer) {
			o.evaluate = cm;
			o.state = "6";
		} else {
			o.reply = cm;
			o.state = "5";
		}
		return Reply.ok();
	}
}
