// Stand-in for the app's backend: its store, the seed (stubs/server/seed.json) plus what the app posts.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Seed data and server state. Orders are paid only through {@link #markPaid}. */
public class Store {
	/** The keys of the login reply's resources object, in the order the app parses them. */
	static final String[] RESOURCE_KEYS = {"myPlan", "myFalseExam", "message", "testOnline",
			"weakKnolodge", "scoresRank", "video", "userInfo"};

	final JsonObject seed;
	/** The version the update check announces (seed "version"). */
	public volatile String version;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final Map<String, List<String>> majorChoices = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> readMsgs = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> deletedMsgs = new HashMap<String, Set<String>>();
	private int nextOrder = 1;

	Store(JsonObject seed) {
		this.seed = seed;
		this.version = str(seed, "version");
	}

	static Store load(Path seedFile) throws IOException {
		try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			return new Store(new Gson().fromJson(r, JsonObject.class));
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The array o.key, or an empty one when it is absent. */
	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
	}

	public JsonArray list(String key) {
		return arr(seed, key);
	}

	/** The element of seed list listKey whose idKey equals id, or null. */
	synchronized JsonObject find(String listKey, String idKey, String id) {
		for (JsonElement e : list(listKey))
			if (str(e.getAsJsonObject(), idKey).equals(id)) return e.getAsJsonObject();
		return null;
	}

	public synchronized JsonObject user(String uid) {
		return find("users", "userUID", uid);
	}

	/** A user logs in with the login name or the mobile number (register uses the number as name). */
	public synchronized JsonObject userByLogin(String name) {
		if (name.isEmpty()) return null;
		for (JsonElement e : list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (name.equals(str(u, "loginname")) || name.equals(str(u, "phone"))) return u;
		}
		return null;
	}

	/** The account with this login name or phone and this password, or null. */
	synchronized JsonObject account(String name, String password) {
		JsonObject u = userByLogin(name);
		return u != null && str(u, "password").equals(password) ? u : null;
	}

	synchronized String openSession(String uid) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		return sid;
	}

	synchronized String sessionUser(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	synchronized void closeSession(String sid) {
		if (sid != null) sessions.remove(sid);
	}

	/** The account's device rule: the first device id an account used is the only one it may use. */
	synchronized boolean deviceAllowed(String uid, String device) {
		String first = devices.get(uid);
		if (first == null) devices.put(uid, device);
		return first == null || first.equals(device);
	}

	/** A new unpaid order of uid for items [{goods_id, count}]. */
	public synchronized JsonObject addOrder(String uid, JsonArray items) {
		JsonObject o = new JsonObject();
		o.addProperty("order_id", String.format("%08d", nextOrder++));
		o.addProperty("userUID", uid);
		o.add("items", items);
		o.addProperty("status", "0");
		o.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.add(o);
		return o;
	}

	/** Marks an order paid: called by tests and by the billing stand-in's notify only. */
	public synchronized boolean markPaid(String orderId) {
		for (JsonObject o : orders)
			if (str(o, "order_id").equals(orderId)) {
				o.addProperty("status", "1");
				return true;
			}
		return false;
	}

	public synchronized List<JsonObject> orders(String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : orders)
			if (str(o, "userUID").equals(uid)) l.add(o);
		return l;
	}

	/** The goods of the user's paid orders. */
	private List<JsonObject> paidGoods(String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : orders(uid))
			if ("1".equals(str(o, "status")))
				for (JsonElement it : arr(o, "items")) {
					JsonObject g = find("goods", "goods_id", str(it.getAsJsonObject(), "goods_id"));
					if (g != null) l.add(g);
				}
		return l;
	}

	/** Menu codes that the user's paid orders entitle. */
	synchronized Set<String> ownedMenus(String uid) {
		Set<String> s = new HashSet<String>();
		for (JsonObject g : paidGoods(uid))
			for (JsonElement m : arr(g, "menus")) s.add(m.getAsString());
		return s;
	}

	/** The login reply's resources: each array holds what the user's paid orders entitle. */
	synchronized JsonObject resources(String uid) {
		JsonObject r = new JsonObject();
		for (String key : RESOURCE_KEYS) {
			Set<String> vals = new LinkedHashSet<String>();
			for (JsonObject g : paidGoods(uid)) {
				for (JsonElement v : arr(g.getAsJsonObject("resources"), key)) vals.add(v.getAsString());
			}
			JsonArray a = new JsonArray();
			for (String v : vals) a.add(v);
			r.add(key, a);
		}
		return r;
	}

	/** Majors the user chose for an exam type (13 man-machine dialogue, 14 invitation). */
	public synchronized List<String> chosenMajors(String uid, String examType) {
		List<String> l = majorChoices.get(uid + "/" + examType);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public synchronized void chooseMajor(String uid, String examType, String majorId) {
		List<String> l = majorChoices.get(uid + "/" + examType);
		if (l == null) majorChoices.put(uid + "/" + examType, l = new ArrayList<String>());
		if (!l.contains(majorId)) l.add(majorId);
	}

	/** The user's messages that are not deleted, each with msg_status "0" unread or "1" read. */
	synchronized List<JsonObject> messages(String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : list("messages")) {
			JsonObject m = e.getAsJsonObject();
			String id = str(m, "msg_id"), to = str(m, "to");
			if (!("*".equals(to) || uid.equals(to)) || ids(deletedMsgs, uid).contains(id)) continue;
			JsonObject c = m.deepCopy();
			c.remove("to");
			c.addProperty("msg_status", ids(readMsgs, uid).contains(id) ? "1" : "0");
			l.add(c);
		}
		return l;
	}

	synchronized void markRead(String uid, String msgId) {
		ids(readMsgs, uid).add(msgId);
	}

	synchronized void deleteMessage(String uid, String msgId) {
		ids(deletedMsgs, uid).add(msgId);
	}

	private static Set<String> ids(Map<String, Set<String>> m, String uid) {
		Set<String> s = m.get(uid);
		if (s == null) m.put(uid, s = new HashSet<String>());
		return s;
	}

	/** Users who shared from the invitation page (saveShare.do without major_id), which unlocks its papers. */
	final Set<String> invitationShares = Collections.synchronizedSet(new HashSet<String>());
	/** The SMS codes the server sent, by phone number: AccountApi issues and checks them; a test reads one as the phone's owner. */
	public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());

	/** A new unpaid order from the shop: its items, where it is sent and its freight. */
	public synchronized JsonObject addOrder(String uid, JsonArray items, String address, double expressPrice) {
		JsonObject o = addOrder(uid, items);
		o.addProperty("address", address);
		o.addProperty("express_price", expressPrice);
		return o;
	}

	/** The order with this id, or null. */
	public synchronized JsonObject order(String orderId) {
		for (JsonObject o : orders)
			if (str(o, "order_id").equals(orderId)) return o;
		return null;
	}

	synchronized void deleteOrder(String orderId) {
		orders.remove(order(orderId));
	}
}
