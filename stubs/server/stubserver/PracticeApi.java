// Stand-in backend: the practice and exam endpoints (chapters, papers, saves, hand-ins and their scores, weak points, mistakes, ranking).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.StandInServer.obj;
import static stubserver.Store.arr;
import static stubserver.Store.str;

/**
 * A question set travels as title_set (test ids), answer_right_set and answer_real_set, each joined
 * by ",;,"; a multiple choice answer is its letters joined by ";;", an unanswered one " ". A paper's
 * attempt is keyed by km_id (exam type:pageID:subjectID). Each answered question is marked right or
 * wrong for the user: a wrong one joins the mistakes of its source (section or paper subject), a
 * right one leaves all of them; weak points are the points with wrong answers.
 */
final class PracticeApi {
	private static final String SEP = ",;,";
	private final Store store;
	/** Saved practice answers by user and title_set. */
	private final Map<String, String> practice = new HashMap<String, String>();
	/** Paper attempts by user and km_id: answers, state "0" saved or "2" handed in, score, surplus minutes. */
	private final Map<String, JsonObject> attempts = new LinkedHashMap<String, JsonObject>();
	/** Whether the user's last answer to a question was right, by user and test id. */
	private final Map<String, Boolean> results = new HashMap<String, Boolean>();
	/** Each user's mistake sources by mode_id, holding the wrong test ids. */
	private final Map<String, Map<String, JsonObject>> mistakes = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, String> playCodes = new HashMap<String, String>();

	PracticeApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
		routes.put("/app/phone_keep/keep.do", c -> obj("status", c.user() == null ? "0" : "1", "msg", ""));
		routes.put("/app/phonetest/synch_prac_list.do", this::chapters);
		routes.put("/app/phonetest/synch_prac_toExam.do", this::sectionPaper);
		routes.put("/app/phonetest/WSQrCode2.do", this::qrPaper);
		routes.put("/app/phonetest/synch_prac_save.do", this::practiceSave);
		routes.put("/app/phone_video/exam_point_video_list.do", this::examPointVideos);
		routes.put("/app/videointerface/PlayCodeGet.do", this::playCode);
		routes.put("/app/phonetest/simulation_test_list.do", c -> paperList(c, c.p("exam_type")));
		routes.put("/app/getPlanOnline.action", c -> paperList(c, "0"));
		routes.put("/app/phonetest/simulation_test_toExam.do", this::openPaper);
		routes.put("/app/phonetest/simulation_test_save.do", this::savePaper);
		routes.put("/app/phoneweakknolodge/queryWeakKnolodge.do", this::weakPoints);
		routes.put("/app/phoneweakknolodge/goexam.do", this::weakPaper);
		routes.put("/app/MyErrorInterface/geterrorlist.do", this::mistakeList);
		routes.put("/app/MyErrorInterface/goexam.do", this::mistakePaper);
		routes.put("/app/MyErrorInterface/save.do", this::mistakeSave);
		routes.put("/app/phone_my_ranking/list.do", this::ranking);
	}

	private static JsonObject fail(String msg) {
		return obj("status", "0", "msg", msg);
	}

	private static JsonObject ok(JsonElement data) {
		return obj("status", "1", "msg", "", "data", data);
	}

	/** The questions of ids as the question screens read them, with the given answers or blanks. */
	private JsonObject questions(JsonArray ids, String answers) {
		StringJoiner titles = new StringJoiner(SEP), rights = new StringJoiner(SEP), blanks = new StringJoiner(SEP);
		JsonArray data = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject q = store.find("questions", "test_id", id.getAsString());
			StringJoiner options = new StringJoiner(SEP);
			for (JsonElement o : arr(q, "options")) options.add(o.getAsString());
			titles.add(str(q, "test_id"));
			rights.add(str(q, "true_answer"));
			blanks.add(" ");
			data.add(obj("test_id", str(q, "test_id"), "test_num", data.size() + 1, "test_type", str(q, "test_type"),
					"common_title", str(q, "common_title"), "topic", str(q, "topic"), "option_set", options.toString(),
					"true_answer", str(q, "true_answer"), "analysis", str(q, "analysis")));
		}
		return obj("title_set", titles.toString(), "answer_right_set", rights.toString(),
				"answer_real_set", answers == null ? blanks.toString() : answers, "test_data", data);
	}

	private static String join(JsonArray ids) {
		StringJoiner j = new StringJoiner(SEP);
		for (JsonElement id : ids) j.add(id.getAsString());
		return j.toString();
	}

	/**
	 * Marks each answered question of ids right or wrong for uid, and counts the right ones. A wrong
	 * one is added to source's mistakes (when source is given), a right one leaves all mistakes.
	 */
	private int mark(String uid, String[] ids, String[] answers, JsonObject source) {
		int right = 0;
		Map<String, JsonObject> own = sources(uid);
		if (source != null && !own.containsKey(str(source, "mode_id"))) own.put(str(source, "mode_id"), source);
		for (int i = 0; i < ids.length; i++) {
			String a = i < answers.length ? answers[i].trim() : "";
			if (a.isEmpty() || "null".equals(a)) continue;
			boolean ok = a.equals(str(store.find("questions", "test_id", ids[i]), "true_answer"));
			results.put(uid + "/" + ids[i], ok);
			JsonPrimitive id = new JsonPrimitive(ids[i]);
			if (ok) {
				right++;
				for (JsonObject s : own.values()) arr(s, "ids").remove(id);
			} else if (source != null && !arr(own.get(str(source, "mode_id")), "ids").contains(id)) {
				arr(own.get(str(source, "mode_id")), "ids").add(id);
			}
		}
		return right;
	}

	private Map<String, JsonObject> sources(String uid) {
		Map<String, JsonObject> m = mistakes.get(uid);
		if (m == null) mistakes.put(uid, m = new LinkedHashMap<String, JsonObject>());
		return m;
	}

	private static JsonObject source(String examType, String name, String modeId, String modeName) {
		return obj("exam_type", examType, "sourcename", name, "mode_id", modeId, "mode_name", modeName, "ids", new JsonArray());
	}

	// ---- chapter practice ----

	private JsonObject[] section(Predicate<JsonObject> test) {
		for (JsonElement u : store.list("chapters"))
			for (JsonElement s : arr(u.getAsJsonObject(), "sectionData"))
				if (test.test(s.getAsJsonObject())) return new JsonObject[] {u.getAsJsonObject(), s.getAsJsonObject()};
		return null;
	}

	private synchronized Object chapters(StandInServer.Call c) {
		if (c.user() == null) return fail("请先登录");
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("chapters")) {
			JsonArray sections = new JsonArray();
			for (JsonElement s : arr(e.getAsJsonObject(), "sectionData"))
				sections.add(obj("sectionID", str(s.getAsJsonObject(), "sectionID"), "sectionName", str(s.getAsJsonObject(), "sectionName")));
			data.add(obj("unitID", str(e.getAsJsonObject(), "unitID"), "unitName", str(e.getAsJsonObject(), "unitName"), "sectionData", sections));
		}
		return ok(data);
	}

	private synchronized Object sectionPaper(StandInServer.Call c) {
		JsonObject u = c.user();
		JsonObject[] s = section(x -> str(x, "sectionID").equals(c.p("sectionID")));
		if (u == null || s == null) return fail(u == null ? "请先登录" : "没有该节的试题");
		JsonArray ids = arr(s[1], "questions");
		return ok(questions(ids, practice.get(str(u, "userUID") + "/" + join(ids))));
	}

	/** A scanned code names a section; only a known user's answers can be saved. */
	private synchronized Object qrPaper(StandInServer.Call c) {
		JsonObject u = c.user();
		JsonObject[] s = section(x -> str(x, "qr_code").equals(c.p("QrCode")));
		if (s == null) return obj("status", "2", "msg", "未找到符合条件的试题！");
		JsonArray ids = arr(s[1], "questions");
		JsonObject r = ok(questions(ids, u == null ? null : practice.get(str(u, "userUID") + "/" + join(ids))));
		r.addProperty("is_save", u == null ? "0" : "1");
		return r;
	}

	private synchronized Object practiceSave(StandInServer.Call c) {
		JsonObject p = new Gson().fromJson(c.p("param"), JsonObject.class);
		String uid = str(p, "userUID"), titles = str(p, "title_set");
		JsonObject[] s = section(x -> join(arr(x, "questions")).equals(titles));
		if (store.user(uid) == null || s == null) return fail("保存失败");
		practice.put(uid + "/" + titles, str(p, "answer_real_set"));
		mark(uid, titles.split(SEP), str(p, "answer_real_set").split(SEP),
				source("synch", str(s[0], "unitName"), str(s[1], "sectionID"), str(s[1], "sectionName")));
		return obj("status", "1", "msg", "");
	}

	private synchronized Object examPointVideos(StandInServer.Call c) {
		JsonObject[] s = section(x -> str(x, "qr_code").equals(c.p("examPoint")));
		JsonArray data = new JsonArray();
		for (JsonElement e : arr(s == null ? null : s[1], "videos")) {
			String id = str(e.getAsJsonObject(), "video_main_id");
			data.add(obj("lecturer", str(e.getAsJsonObject(), "lecturer"), "video_main_id", id, "video_name",
					str(e.getAsJsonObject(), "video_name"), "video_time", str(e.getAsJsonObject(), "video_time"),
					"phone_url", "http://" + c.ex.getRequestHeaders().getFirst("Host") + "/vod/play?FileID=" + id));
		}
		return ok(data);
	}

	/** A play code per user and video, with the minutes the video may be watched. */
	private synchronized Object playCode(StandInServer.Call c) {
		JsonObject u = c.user();
		JsonObject v = null;
		for (JsonElement e : store.list("chapters"))
			for (JsonElement s : arr(e.getAsJsonObject(), "sectionData"))
				for (JsonElement x : arr(s.getAsJsonObject(), "videos"))
					if (str(x.getAsJsonObject(), "video_main_id").equals(c.p("video_main_id"))) v = x.getAsJsonObject();
		if (u == null || v == null) return fail(u == null ? "请先登录" : "视频不存在");
		String key = str(u, "userUID") + "/" + c.p("video_main_id");
		if (!playCodes.containsKey(key)) playCodes.put(key, UUID.randomUUID().toString().replace("-", ""));
		return obj("playcode", playCodes.get(key), "play_time", str(v, "play_time"));
	}

	// ---- papers ----

	/**
	 * The papers of an exam type the user may see: those of type 13 and 14 only for the majors the
	 * user chose for that type, school papers (type 0) only the user's school's.
	 */
	private List<JsonObject> papers(JsonObject u, String type) {
		List<String> majors = store.chosenMajors(str(u, "userUID"), type);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("papers")) {
			JsonObject p = e.getAsJsonObject();
			if (type.equals(str(p, "exam_type")) && (!p.has("major_id") || majors.contains(str(p, "major_id")))
					&& (!p.has("school_id") || str(p, "school_id").equals(str(u, "school_id")))) l.add(p);
		}
		return l;
	}

	/** The papers with each subject's state ("1" new, "0" saved, "2" handed in) and score; type 0 in ZZMTActivity's shape. */
	private synchronized Object paperList(StandInServer.Call c, String type) {
		JsonObject u = c.user();
		if (u == null) return fail("请先登录");
		JsonArray data = new JsonArray(), subjects = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (JsonObject p : papers(u, type)) {
			JsonArray sd = new JsonArray();
			for (JsonElement e : arr(p, "subjects")) {
				JsonObject s = e.getAsJsonObject();
				JsonObject a = attempts.get(str(u, "userUID") + "/" + type + ":" + str(p, "pageID") + ":" + str(s, "subjectID"));
				sd.add(obj("subjectName", str(s, "subjectName"), "subjectID", str(s, "subjectID"), "state", a == null ? "1" : str(a, "state"),
						"score", str(a, "score"), "majorm_name", str(s, "majorm_name")));
				if (seen.contains(str(s, "subjectID"))) continue;
				seen.add(str(s, "subjectID"));
				subjects.add("0".equals(type) ? obj("subjcet", str(s, "subjectName"), "checked", new JsonPrimitive(false))
						: obj("subjcetName", str(s, "subjectName"), "subjectID", str(s, "subjectID")));
			}
			data.add(obj("pageName", str(p, "pageName"), "pageID", str(p, "pageID"), "subjectData", sd));
		}
		JsonObject r = ok(data);
		r.add("subjects", subjects);
		return r;
	}

	/** The paper and subject a km_id names, or null. */
	private JsonObject[] km(String kmId) {
		String[] k = kmId.split(":");
		for (JsonElement e : store.list("papers")) {
			JsonObject p = e.getAsJsonObject();
			if (k.length == 3 && k[0].equals(str(p, "exam_type")) && k[1].equals(str(p, "pageID")))
				for (JsonElement s : arr(p, "subjects"))
					if (k[2].equals(str(s.getAsJsonObject(), "subjectID"))) return new JsonObject[] {p, s.getAsJsonObject()};
		}
		return null;
	}

	/** Opens a paper; isSubmit "1" starts it over, except a handed-in paper of the types done only once (11, 13). */
	private synchronized Object openPaper(StandInServer.Call c) {
		JsonObject u = c.user();
		String kmId = c.p("exam_type") + ":" + c.p("pageID") + ":" + c.p("subjectID");
		JsonObject[] k = km(kmId);
		if (u == null || k == null) return fail(u == null ? "请先登录" : "试卷不存在");
		String key = str(u, "userUID") + "/" + kmId;
		JsonObject a = attempts.get(key);
		if ("1".equals(c.p("isSubmit")) && a != null) {
			if ("2".equals(str(a, "state")) && ("11".equals(c.p("exam_type")) || "13".equals(c.p("exam_type"))))
				return fail("本次试卷限做一次");
			attempts.remove(key);
			a = null;
		}
		JsonArray ids = arr(k[1], "questions");
		StringJoiner scores = new StringJoiner(SEP);
		for (int i = 0; i < ids.size(); i++) scores.add("1");
		JsonObject d = questions(ids, a == null ? null : str(a, "answers"));
		d.addProperty("pageID", c.p("pageID"));
		d.addProperty("subjectID", c.p("subjectID"));
		d.addProperty("km_id", kmId);
		d.addProperty("surplusTime", a == null ? str(k[0], "totalTime") : str(a, "surplus"));
		d.addProperty("totalTime", str(k[0], "totalTime"));
		d.addProperty("score_set", scores.toString());
		return ok(d);
	}

	/** Saves a paper's answers ("0") or hands it in ("1"): one point a right answer, against the seed's right answers. */
	private synchronized Object savePaper(StandInServer.Call c) {
		JsonObject p = new Gson().fromJson(c.p("param"), JsonObject.class);
		String uid = str(p, "userUID"), kmId = str(p, "km_id");
		JsonObject[] k = km(kmId);
		JsonObject a = attempts.get(uid + "/" + kmId);
		if (store.user(uid) == null || k == null) return fail("试卷不存在");
		if (a != null && "2".equals(str(a, "state"))) return fail("此试卷已交卷");
		String answers = str(p, "answer_real_set");
		a = obj("userUID", uid, "km_id", kmId, "answers", answers, "state", "0", "score", "", "surplus", str(p, "surplusTime"));
		if ("1".equals(str(p, "isSubmit"))) {
			String[] ids = join(arr(k[1], "questions")).split(SEP);
			int score = mark(uid, ids, answers.split(SEP), source(str(k[0], "exam_type"), str(k[0], "pageName"), kmId, str(k[1], "subjectName")));
			a.addProperty("state", "2");
			a.addProperty("score", String.valueOf(score));
		}
		attempts.put(uid + "/" + kmId, a);
		return obj("status", "1", "msg", "");
	}

	// ---- weak points, mistakes, ranking ----

	/** Points with wrong answers, grouped by type, each with its share of wrong answers. */
	private synchronized Object weakPoints(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return fail("请先登录");
		Map<String, JsonArray> types = new LinkedHashMap<String, JsonArray>();
		for (JsonElement e : store.list("weak_points")) {
			JsonObject w = e.getAsJsonObject();
			int answered = 0, wrong = 0;
			for (JsonElement id : arr(w, "questions")) {
				Boolean r = results.get(str(u, "userUID") + "/" + id.getAsString());
				if (r != null) answered++;
				if (Boolean.FALSE.equals(r)) wrong++;
			}
			if (wrong == 0) continue;
			if (!types.containsKey(str(w, "type_name"))) types.put(str(w, "type_name"), new JsonArray());
			types.get(str(w, "type_name")).add(obj("point", str(w, "point"), "point_id", str(w, "point_id"),
					"percentage", wrong * 100 / answered + "%", "advice", str(w, "advice")));
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, JsonArray> t : types.entrySet()) data.add(obj("type_name", t.getKey(), "type_data", t.getValue()));
		return ok(data);
	}

	private synchronized Object weakPaper(StandInServer.Call c) {
		JsonObject w = store.find("weak_points", "point_id", c.p("point_id"));
		if (c.user() == null || w == null) return fail("没有该知识点的试题");
		return ok(questions(arr(w, "questions"), null));
	}

	private synchronized Object mistakeList(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return fail("请先登录");
		JsonArray data = new JsonArray();
		for (JsonObject s : sources(str(u, "userUID")).values())
			data.add(obj("exam_type", str(s, "exam_type"), "sourcename", str(s, "sourcename"), "sourcenum", arr(s, "ids").size(),
					"mode_id", str(s, "mode_id"), "mode_name", str(s, "mode_name")));
		return ok(data);
	}

	private synchronized Object mistakePaper(StandInServer.Call c) {
		JsonObject u = c.user();
		JsonObject s = u == null ? null : sources(str(u, "userUID")).get(c.p("mode_id"));
		if (s == null || arr(s, "ids").size() == 0) return fail("没有错题");
		return ok(questions(arr(s, "ids").deepCopy(), null));
	}

	/** A redo: right answers leave the mistakes, wrong ones stay. */
	private synchronized Object mistakeSave(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return fail("请先登录");
		mark(str(u, "userUID"), c.p("test_ids").split(SEP), c.p("answer_real_set").split(SEP), null);
		return obj("status", "1", "msg", "");
	}

	/** The user's handed-in papers, each ranked among the scores of the same paper in the class and in the school. */
	private synchronized Object ranking(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return fail("请先登录");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("rank_scores")) all.add(e.getAsJsonObject());
		for (JsonObject a : attempts.values()) {
			JsonObject who = store.user(str(a, "userUID"));
			if ("2".equals(str(a, "state")))
				all.add(obj("userUID", str(a, "userUID"), "school_id", str(who, "school_id"), "class_id", str(who, "class_id"),
						"km_id", str(a, "km_id"), "score", str(a, "score")));
		}
		JsonArray data = new JsonArray();
		for (JsonObject mine : all) {
			if (!str(mine, "userUID").equals(str(u, "userUID"))) continue;
			int score = Integer.parseInt(str(mine, "score")), classRank = 1, schoolRank = 1;
			for (JsonObject o : all)
				if (str(o, "km_id").equals(str(mine, "km_id")) && str(o, "school_id").equals(str(mine, "school_id"))
						&& Integer.parseInt(str(o, "score")) > score) {
					schoolRank++;
					if (str(o, "class_id").equals(str(mine, "class_id"))) classRank++;
				}
			JsonObject[] k = km(str(mine, "km_id"));
			data.add(obj("exam_type", str(k[0], "type_name"), "exam_name", str(k[0], "pageName"), "score", score,
					"class_rank", classRank, "school_rank", schoolRank, "subject", str(k[1], "subjectName")));
		}
		return ok(data);
	}
}
