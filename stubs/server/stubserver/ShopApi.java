// Stand-in backend: the shop's endpoints (catalogue, details, cart, orders and their totals, payment notify).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StandInServer.error;
import static stubserver.StandInServer.obj;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class ShopApi {
	/** Where the payment provider reports a paid order (PayInfo's notify URL is the server URL plus this). */
	private static final String NOTIFY = "/phone/order/payNotify.do";
	/** Region code prefixes that freight is charged to (the app's list: Xinjiang, Tibet, Hulunbuir). */
	private static final String[] FREIGHT_REGIONS = {"65", "54", "1507"};
	private static final String[] DETAIL_KEYS = {"img_path", "author", "publish_by", "publish_date", "speech_name",
			"express_price", "free_express_price", "weight"};
	/** A count of pieces, 1 to 999 as the app's steppers allow. */
	private static final String COUNT = "[1-9]\\d{0,2}";
	private static final JsonObject NOT_LOGGED_IN = obj("error_code", "-2", "error_msg", "请先登录");
	private final Store store;
	/** Each user's cart: lines {cart_id, goods_id, count}. */
	private final Map<String, List<JsonObject>> carts = new HashMap<String, List<JsonObject>>();
	private int nextCartId = 1;

	ShopApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
		routes.put("/app/phone/buy/getBuyLessonList.do", this::lessons);
		routes.put("/app/phone/buy/getBuyBookOrExamList.do", this::booksOrCards);
		routes.put("/app/phone/buy/getBuyDtl.do", this::details);
		routes.put("/app/phone/order/insertCart.do", this::insertCart);
		routes.put("/app/phone/order/goBuy.do", this::goBuy);
		routes.put("/app/phone/order/updateCartInfo.do", this::updateCart);
		routes.put("/app/phone/order/deleteCart.do", this::deleteCart);
		routes.put("/app/phone/order/order.do", this::orderNow);
		routes.put("/app/phone/order/buy.do", this::buyCart);
		routes.put("/app/phone/order/list.do", this::orderPage);
		routes.put("/app/phone/order/getOrderList.do", this::orderList);
		routes.put("/app/phone/order/getOrderDtl.do", this::orderDetails);
		routes.put("/app/phone/order/deleteOrder.do", this::deleteOrder);
		routes.put("/app/phone/order/againBuy.do", this::payAgain);
		routes.put("/app" + NOTIFY, this::payNotify);
	}

	private static JsonObject ok(String key, JsonElement data) {
		return obj("error_code", "1", "error_msg", "", key, data);
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static double num(JsonObject o, String key) {
		return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
	}

	private static boolean physical(JsonObject g) {
		return "01".equals(str(g, "menu_type")) || "02".equals(str(g, "menu_type"));
	}

	private JsonObject goods(String id) {
		return store.find("goods", "goods_id", id);
	}

	private static String uid(StandInServer.Call c) {
		return str(c.sessionUser(), "userUID");
	}

	/** What a list of {goods_id, count} comes to, from the seed's prices. */
	private final class Sum {
		int amount;
		double price;
		/** Freight to a freight region: books by each kilogram begun, a paper card's weight once. */
		double freight;
		boolean ship;
		final List<String> names = new ArrayList<String>();
		final JsonArray goods = new JsonArray();

		Sum(JsonArray items) {
			for (JsonElement e : items) {
				JsonObject g = goods(str(e.getAsJsonObject(), "goods_id"));
				int n = e.getAsJsonObject().get("count").getAsInt();
				amount += n;
				price += n * num(g, "price");
				String type = str(g, "menu_type");
				freight += "01".equals(type) ? Math.ceil(n * num(g, "weight")) * num(g, "express_price")
						: "02".equals(type) ? Math.ceil(num(g, "weight")) * num(g, "express_price") : 0;
				ship |= physical(g);
				names.add(str(g, "goods_name"));
				goods.add(obj("name", str(g, "goods_name"), "buy_num", String.valueOf(n), "price", str(g, "price"),
						"img_path", str(g, "img_path"), "item_type", type));
			}
		}
	}

	// ---- catalogue ----

	private static JsonObject item(JsonObject g) {
		return obj("id", str(g, "goods_id"), "type", str(g, "menu_type"), "name", str(g, "goods_name"),
				"price", str(g, "price"), "img_path", str(g, "img_path"));
	}

	/** The courses: goods that are not sent by post. */
	private Object lessons(StandInServer.Call c) {
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("goods"))
			if (!physical(e.getAsJsonObject())) data.add(item(e.getAsJsonObject()));
		return ok("data", data);
	}

	/** Books ("01") or paper cards ("02"), grouped by major. */
	private Object booksOrCards(StandInServer.Call c) {
		JsonArray data = new JsonArray();
		for (JsonElement m : store.list("majors")) {
			JsonArray items = new JsonArray();
			for (JsonElement e : store.list("goods")) {
				JsonObject g = e.getAsJsonObject();
				if (str(g, "menu_type").equals(c.p("type")) && str(g, "major_id").equals(str(m.getAsJsonObject(), "major_id")))
					items.add(item(g));
			}
			if (items.size() > 0)
				data.add(obj("major_name", str(m.getAsJsonObject(), "major_name"), "type", c.p("type"),
						"idx_type_id", str(m.getAsJsonObject(), "major_id"), "item_list", items));
		}
		return ok("data", data);
	}

	/** One goods; its contents are URL-encoded HTML, as the app decodes them. */
	private Object details(StandInServer.Call c) throws Exception {
		JsonObject g = goods(c.p("param_id"));
		if (g == null) return error("0", "商品不存在");
		JsonObject d = item(g);
		for (String k : DETAIL_KEYS) d.addProperty(k, str(g, k));
		d.addProperty("contents", URLEncoder.encode("<p>" + str(g, "intro") + "</p>", "UTF-8"));
		return ok("data", d);
	}

	// ---- cart ----

	private List<JsonObject> cart(String uid) {
		List<JsonObject> l = carts.get(uid);
		if (l == null) carts.put(uid, l = new ArrayList<JsonObject>());
		return l;
	}

	/** The user's cart lines whose ids are in the comma list (a trailing comma is allowed). */
	private List<JsonObject> lines(String uid, String ids) {
		Set<String> wanted = new HashSet<String>(Arrays.asList(ids.split(",")));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject line : cart(uid))
			if (wanted.contains(str(line, "cart_id"))) l.add(line);
		return l;
	}

	private JsonArray cartData(String uid) {
		JsonArray data = new JsonArray();
		for (JsonObject line : cart(uid)) {
			JsonObject g = goods(str(line, "goods_id"));
			data.add(obj("cart_id", str(line, "cart_id"), "goods_name", str(g, "goods_name"), "price", str(g, "price"),
					"amount", str(line, "count"), "picture_url", str(g, "img_path"), "author", str(g, "author"),
					"old_price", str(g, "old_price").isEmpty() ? "0" : str(g, "old_price")));
		}
		return data;
	}

	/** Adds one piece of a goods, at the seed's price whatever the app sends. */
	private synchronized Object insertCart(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		if (goods(c.p("goods_id")) == null) return error("0", "商品不存在");
		for (JsonObject line : cart(uid))
			if (str(line, "goods_id").equals(c.p("goods_id"))) {
				line.addProperty("count", Math.min(999, line.get("count").getAsInt() + 1));
				return ok("data", cartData(uid));
			}
		cart(uid).add(obj("cart_id", String.valueOf(nextCartId++), "goods_id", c.p("goods_id"), "count", 1));
		return ok("data", cartData(uid));
	}

	/** Without cart_ids the cart; with them what those lines come to, the freight and whether they are posted. */
	private synchronized Object goBuy(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		if (c.p("cart_ids").isEmpty()) return ok("data", cartData(uid));
		JsonArray list = new JsonArray();
		JsonArray items = new JsonArray();
		for (JsonObject line : lines(uid, c.p("cart_ids"))) {
			JsonObject g = goods(str(line, "goods_id"));
			list.add(obj("goods_name", str(g, "goods_name"), "price", str(g, "price"), "picture_url", str(g, "img_path"),
					"author", str(g, "author"), "amount", str(line, "count")));
			items.add(line);
		}
		Sum s = new Sum(items);
		return ok("data", obj("shoppingList", list, "showData", String.valueOf(s.ship), "expressPrice", money(s.freight),
				"total", obj("total_price", money(s.price), "amount", String.valueOf(s.amount))));
	}

	private synchronized Object updateCart(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		List<JsonObject> l = lines(uid, c.p("cart_id"));
		if (l.isEmpty() || !c.p("amount").matches(COUNT)) return error("0", "数量不正确");
		l.get(0).addProperty("count", Integer.valueOf(c.p("amount")));
		return ok("data", cartData(uid));
	}

	private synchronized Object deleteCart(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		cart(uid).removeAll(lines(uid, c.p("cart_ids")));
		return ok("data", cartData(uid));
	}

	// ---- orders ----

	/** A new unpaid order, with freight when it goes to a freight region; answers what the payment hand-off needs. */
	private Object place(String uid, JsonArray items, boolean freightRegion, String address) {
		if (items.size() == 0) return error("0", "请选择需要购买的商品！");
		Sum s = new Sum(items);
		JsonObject o = store.addOrder(uid, items, s.ship ? address : "", freightRegion ? s.freight : 0);
		return ok("data", payData(o));
	}

	/** The payment hand-off; the stand-in holds no merchant key, so poiyyuj is empty. */
	private JsonObject payData(JsonObject o) {
		JsonObject d = orderData(o, null);
		return obj("poiyyuj", "", "return_url", NOTIFY, "order_name", String.join("、", new Sum(arr(o, "items")).names),
				"in_trade_no", str(d, "in_trade_no"), "total", str(d, "total"), "idx_order_id", str(d, "idx_order_id"));
	}

	/** Buy now: buy_goods_dtl is "type,id,price,count;" per goods; is_express_free "0" is a freight region. */
	private Object orderNow(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		JsonArray items = new JsonArray();
		for (String dtl : c.p("buy_goods_dtl").split(";")) {
			String[] f = dtl.split(",");
			if (f.length < 4 || goods(f[1]) == null || !f[3].matches(COUNT))
				return error("0", "商品不存在");
			items.add(obj("goods_id", f[1], "count", Integer.valueOf(f[3])));
		}
		return place(uid, items, "0".equals(c.p("is_express_free")), c.p("address"));
	}

	/** Checks out cart lines: freight by the region code of the address (zip_code); the lines leave the cart. */
	private synchronized Object buyCart(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		List<JsonObject> lines = lines(uid, c.p("cart_ids"));
		JsonArray items = new JsonArray();
		for (JsonObject line : lines) items.add(obj("goods_id", str(line, "goods_id"), "count", line.get("count")));
		boolean region = false;
		for (String r : FREIGHT_REGIONS) region |= c.p("zip_code").startsWith(r);
		Object answer = place(uid, items, region,
				String.join(" ", c.p("address"), c.p("mobile_num"), c.p("buy_name")));
		cart(uid).removeAll(lines);
		return answer;
	}

	/** The goods ids of the user's paid orders. */
	private Set<String> owned(String uid) {
		Set<String> s = new HashSet<String>();
		for (JsonObject o : store.orders(uid))
			if ("1".equals(str(o, "status")))
				for (JsonElement it : arr(o, "items")) s.add(str(it.getAsJsonObject(), "goods_id"));
		return s;
	}

	/**
	 * An order as the lists and details read it. Status "3": unpaid, and all its goods are courses
	 * the user has bought since, so paying would add nothing and it can only be cancelled.
	 */
	private JsonObject orderData(JsonObject o, Set<String> owned) {
		Sum s = new Sum(arr(o, "items"));
		String status = str(o, "status");
		boolean cancelOnly = owned != null && "0".equals(status);
		for (JsonElement it : arr(o, "items")) {
			JsonObject g = goods(str(it.getAsJsonObject(), "goods_id"));
			cancelOnly = cancelOnly && !physical(g) && owned.contains(str(g, "goods_id"));
		}
		double express = num(o, "express_price");
		String id = str(o, "order_id");
		return obj("idx_order_id", id, "in_trade_no", id, "pay_date", str(o, "create_time"), "status", cancelOnly ? "3" : status,
				"amount", String.valueOf(s.amount), "goods_price", money(s.price), "express_price", express > 0 ? money(express) : "",
				"total", money(s.price + express), "address", str(o, "address"), "express", "", "express_no", "", "goods", s.goods);
	}

	/** The user's orders, newest first, as the lists read them. */
	private List<JsonObject> orders(String uid) {
		Set<String> owned = owned(uid);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : store.orders(uid)) l.add(orderData(o, owned));
		Collections.reverse(l);
		return l;
	}

	/** A page of the unpaid (status "0", with "3") or the paid (status "1") orders. */
	private Object orderPage(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		int size = Integer.parseInt(c.p("page_size")), from = (Integer.parseInt(c.p("page_num")) - 1) * size;
		JsonArray data = new JsonArray();
		int i = 0;
		for (JsonObject o : orders(uid))
			if ("1".equals(c.p("status")) == "1".equals(str(o, "status")) && i++ >= from && data.size() < size) data.add(o);
		return ok("data", data);
	}

	private Object orderList(StandInServer.Call c) {
		String uid = uid(c);
		if (uid.isEmpty()) return NOT_LOGGED_IN;
		JsonArray data = new JsonArray();
		for (JsonObject o : orders(uid)) data.add(o);
		return ok("data", data);
	}

	/** The user's order with the posted idx_order_id, or null. */
	private JsonObject order(StandInServer.Call c) {
		for (JsonObject o : orders(uid(c)))
			if (str(o, "idx_order_id").equals(c.p("idx_order_id"))) return o;
		return null;
	}

	private Object orderDetails(StandInServer.Call c) {
		JsonObject o = order(c);
		return o == null ? error("0", "订单不存在") : ok("data", o);
	}

	private Object deleteOrder(StandInServer.Call c) {
		JsonObject o = order(c);
		if (o == null || "1".equals(str(o, "status"))) return error("0", "订单不存在或已付款");
		store.deleteOrder(str(o, "idx_order_id"));
		return error("1", "");
	}

	/** Pays an unpaid order again: the same hand-off as when it was placed. */
	private Object payAgain(StandInServer.Call c) {
		JsonObject o = order(c);
		if (o == null || !"0".equals(str(o, "status"))) return error("0", "该订单无需付款");
		return ok("data", payData(store.order(str(o, "idx_order_id"))));
	}

	/** The payment provider's report: a successful trade of the order's whole total marks it paid. */
	private Object payNotify(StandInServer.Call c) {
		JsonObject o = store.order(c.p("out_trade_no"));
		boolean paid = o != null && "TRADE_SUCCESS".equals(c.p("trade_status"))
				&& str(orderData(o, null), "total").equals(c.p("total_amount")) && store.markPaid(str(o, "order_id"));
		return new StandInServer.Page("text/plain; charset=utf-8", (paid ? "success" : "failure").getBytes(StandardCharsets.UTF_8));
	}
}
