// Stand-in for the app's backend (Tools.getServerUrl(), R.raw.config's baseurl), the video server
// and the update download: JDK HttpServer on 127.0.0.1, answers computed from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Store.arr;
import static stubserver.Store.str;

public class StandInServer {
	/** One endpoint: returns a JsonElement, a Page, or null for 404. */
	interface Route {
		Object answer(Call c) throws Exception;
	}

	static final class Page {
		final String type;
		final byte[] body;

		Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static final String SEED = "stubs/server/seed.json";
	private static final String HISTORY = "/app/upload/html/history/";
	private final Store store;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> faults = new ConcurrentHashMap<String, String>();

	public static StandInServer start() throws IOException {
		return new StandInServer(Store.load(Paths.get(SEED)));
	}

	private StandInServer(Store store) throws IOException {
		this.store = store;
		routes.put("/app/bus_syrj_security_check", this::login);
		routes.put("/app/phone_mac_check/check.do", this::deviceCheck);
		routes.put("/app/phoneservice/phoneversion.do", c -> obj("version", store.version));
		routes.put("/EXAM/webService/NurseExam.apk", this::updateFile);
		routes.put("/app/logout.do", this::logout);
		routes.put("/app/phone/menu/getMenuList.do", this::menuList);
		routes.put("/app/perInfo/getUserInfo.do", this::userInfo);
		routes.put("/app/phoneplan/list.do", this::planList);
		routes.put("/app/phonePersonMachine/getMajor.do", this::getMajor);
		routes.put("/app/phoneInviteFriends/getMajor.do", this::getMajor);
		routes.put("/app/Message/DialogPolling.do", this::dialogPolling);
		routes.put("/app/phoneQr_code/analysis_qr_code.do", this::qrAnalysis);
		routes.put("/VIEWGOOD/Admin/FlashView/Get_FileList_Adi.aspx", this::videoFileList);
		new AccountApi(store, routes);
		new PracticeApi(store, routes);
		new MediaApi(store, routes);
		new ShopApi(store, routes);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Points the app's settings at this server. */
	public void pointApp() {
		System.setProperty("nurseexam.server", url() + "/app");
		System.setProperty("nurseexam.baseurl", url() + "/app/");
		System.setProperty("nurseexam.videoserver", url());
		System.setProperty("nurseexam.updateurl", url() + "/EXAM/webService/NurseExam.apk");
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public Store store() {
		return store;
	}

	/** For tests: path answers body as it stands, as a faulty server would. */
	public void fault(String path, String body) {
		faults.put(path, body);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Call c = new Call(ex);
			Route r = routes.get(path);
			String fault = faults.get(path);
			Object out = fault != null ? new Page("application/json; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8)) : r != null ? r.answer(c) : path.startsWith(HISTORY) ? history(path) : null;
			if (out instanceof JsonElement)
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			else if (out instanceof Page)
				send(ex, 200, ((Page) out).type, ((Page) out).body);
			else
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** A request: query and form parameters, and the session cookie. */
	final class Call {
		final HttpExchange ex;
		final Map<String, String> params = new HashMap<String, String>();
		String sid;

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(readAll(ex.getRequestBody()));
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null)
				for (String kv : cookies.split(";\\s*"))
					if (kv.startsWith("JSESSIONID=")) sid = kv.substring(11);
		}

		private void parse(String s) throws IOException {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
				params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		/** The session's user, or null. */
		JsonObject sessionUser() {
			return store.user(store.sessionUser(sid));
		}

		/** The user named by userUID, else the session's user. */
		JsonObject user() {
			return p("userUID").isEmpty() ? sessionUser() : store.user(p("userUID"));
		}

		void cookie(String value, boolean expire) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + value + "; Path=/" + (expire ? "; Max-Age=0" : ""));
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A JSON object from key, value pairs (String, Number or JsonElement values). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else o.addProperty((String) kv[i], String.valueOf(v));
		}
		return o;
	}

	/** The {error_code, error_msg} reply the app reads as a refusal. */
	static JsonObject error(String code, String msg) {
		return obj("error_code", code, "error_msg", msg);
	}

	// ---- endpoints ----

	private Object login(Call c) {
		JsonObject u = store.account(c.p("loginname"), c.p("password"));
		if (u == null)
			return obj("status", "90", "msg", "用户名或密码错误");
		if (u.has("maintained") && !u.get("maintained").getAsBoolean())
			return obj("status", "93", "msg", "您的信息没有维护正确");
		String uid = str(u, "userUID");
		c.cookie(store.openSession(uid), false);
		String pagecode = str(u, "name").isEmpty() || str(u, "phone").isEmpty() ? "1" : "0";
		return obj("status", "1", "userUID", uid, "pagecode", pagecode, "resources", store.resources(uid));
	}

	private Object deviceCheck(Call c) {
		JsonObject u = c.sessionUser();
		if (u != null && !store.deviceAllowed(str(u, "userUID"), c.p("phone_mac")))
			return obj("status", "0", "msg", "该账号已在其他设备上使用，不能在本设备上登录。");
		return obj("status", "1", "msg", "");
	}

	private Object updateFile(Call c) throws IOException {
		Path f = Paths.get(str(store.seed, "update_file"));
		return Files.isRegularFile(f) ? new Page("application/vnd.android.package-archive", Files.readAllBytes(f)) : null;
	}

	private Object logout(Call c) {
		store.closeSession(c.sid);
		c.cookie("", true);
		return obj("status", "1", "msg", "");
	}

	private Object menuList(Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		Set<String> owned = store.ownedMenus(str(u, "userUID"));
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("menus")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			boolean has = "04".equals(str(m, "type")) || owned.contains(str(m, "menu_code"));
			m.addProperty("is_hasd", has ? "1" : "0");
			data.add(m);
		}
		return obj("error_code", "1", "error_msg", "", "data", data, "if_show_qr_code", str(store.seed, "if_show_qr_code"));
	}

	private Object userInfo(Call c) {
		JsonObject u = c.user();
		if (u == null) return obj("status", "0", "msg", "用户不存在");
		JsonObject school = store.find("schools", "unit_id", str(u, "school_id"));
		String cls = "";
		if (school != null)
			for (JsonElement e : arr(school, "classes"))
				if (str(e.getAsJsonObject(), "unit_id").equals(str(u, "class_id"))) cls = str(e.getAsJsonObject(), "unit_name");
		String sex = "0".equals(str(u, "sex")) ? "男" : "1".equals(str(u, "sex")) ? "女" : "";
		return obj("status", "1", "msg", "", "loginName", str(u, "loginname"), "cardNos", arr(u, "cards").deepCopy(),
				"name", str(u, "name"), "sex", sex, "school", str(school, "unit_name"), "class", cls,
				"phone", str(u, "phone"), "idCard", str(u, "idcard"));
	}

	/** Each plan item's percentage is done/total; colour: green done, red overdue, blue half, yellow less. */
	private Object planList(Call c) {
		JsonObject u = c.user();
		if (u == null) return obj("status", "0", "msg", "用户不存在");
		JsonArray data = new JsonArray();
		for (JsonElement e : arr(u, "plan")) {
			JsonObject p = e.getAsJsonObject();
			int done = p.get("done").getAsInt(), total = p.get("total").getAsInt();
			int pct = total == 0 ? 100 : Math.min(100, done * 100 / total);
			String color = pct >= 100 ? "green" : LocalDate.parse(str(p, "endDate")).isBefore(LocalDate.now()) ? "red"
					: pct >= 50 ? "blue" : "yellow";
			data.add(obj("endDate", str(p, "endDate"), "type", str(p, "type"), "percentage", pct + "%", "color", color));
		}
		return obj("status", "1", "msg", "", "data", data);
	}

	/**
	 * exam_type 13 (man-machine dialogue): "1" with the majors while the user has chosen none, else
	 * "2". exam_type 14 (invitation): "1" with the majors, "2" once one is chosen (step 2's share),
	 * "3" (papers) once the user has shared from the invitation page too.
	 */
	private Object getMajor(Call c) {
		JsonObject u = c.user();
		if (u == null) return error("0", "请先登录");
		String type = c.p("exam_type");
		if (!"13".equals(type) && !"14".equals(type)) return error("0", "不支持的考试类型");
		List<String> chosen = store.chosenMajors(str(u, "userUID"), type);
		if (chosen.isEmpty()) {
			JsonArray data = new JsonArray();
			for (JsonElement e : store.list("majors"))
				data.add(obj("major_id", str(e.getAsJsonObject(), "major_id"), "majorm_name", str(e.getAsJsonObject(), "major_name")));
			return obj("error_code", "1", "error_msg", "", "data", data);
		}
		StringBuilder names = new StringBuilder();
		for (String id : chosen)
			names.append(names.length() == 0 ? "" : "、").append(str(store.find("majors", "major_id", id), "major_name"));
		String code = "14".equals(type) && store.invitationShares.contains(str(u, "userUID")) ? "3" : "2";
		return obj("error_code", code, "major_name", names.toString(), "error_msg", "您已选择专业：" + names);
	}

	private Object dialogPolling(Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		JsonArray data = new JsonArray();
		for (JsonObject m : store.messages(str(u, "userUID")))
			if ("0".equals(str(m, "msg_status"))) data.add(m);
		return obj("error_code", "1", "error_msg", "", "data", data);
	}

	/**
	 * The video server's file list for a FileID of the seed's videos (fileListID, or the FileID of a
	 * kaiban video's phone_url): one App_Data element per property, the stream path among them. Any
	 * other id gets an empty list.
	 */
	private Object videoFileList(Call c) {
		String id = c.p("FileList");
		if (id.isEmpty()) return null;
		boolean known = store.find("videos", "fileListID", id) != null;
		for (JsonElement e : store.list("kaiban_videos"))
			known |= str(e.getAsJsonObject(), "phone_url").endsWith("FileID=" + id);
		String[][] data = known ? new String[][] {{"FileID", id}, {"Stream_MajorFile_URL", "vod/" + id + ".mp4"}} : new String[0][];
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><FileList>");
		for (String[] d : data)
			b.append("<App_Data><Name>").append(esc(d[0])).append("</Name><Value>").append(esc(d[1])).append("</Value></App_Data>");
		return new Page("text/xml; charset=utf-8", b.append("</FileList>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object qrAnalysis(Call c) {
		JsonObject a = store.find("qr_analyses", "id", c.p("analysis_qr_code_id"));
		return a == null ? null : questionsPage(str(a, "title"), arr(a, "questions"));
	}

	private Object history(String path) {
		String year = path.substring(HISTORY.length()).replaceFirst("\\.html$", "");
		JsonObject h = store.find("history", "year", year);
		return h == null ? null : questionsPage(year + "年护士执业考试", arr(h, "questions"));
	}

	/** An HTML page of the questions with their options, right answers and analyses. */
	private Page questionsPage(String title, JsonArray ids) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3>");
		int n = 1;
		for (JsonElement id : ids) {
			JsonObject q = store.find("questions", "test_id", id.getAsString());
			if (q == null) continue;
			b.append("<div><p>").append(n++).append(". ").append(esc(str(q, "topic"))).append("</p>");
			for (JsonElement o : arr(q, "options")) b.append("<p>").append(esc(o.getAsString())).append("</p>");
			b.append("<p>正确答案：").append(esc(str(q, "true_answer"))).append("</p><p>解析：")
					.append(esc(str(q, "analysis"))).append("</p></div>");
		}
		return new Page("text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
