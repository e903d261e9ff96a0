// Stand-in backend: the video, message, invitation and man-machine dialogue endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.error;
import static stubserver.StandInServer.obj;
import static stubserver.Store.str;

final class MediaApi {
	private static final String[] VIDEO_KEYS = {"chapter_id", "chapter_name", "unit_id", "unit_name", "exam_point_id",
			"exam_point_name", "lecturer", "video_name", "video_time", "video_main_id", "fileListID"};
	private final Store store;
	/** Questions put to the teachers (seed "asked_questions" plus phoneMsg/add.do), newest first; "answer" once answered. */
	private final List<JsonObject> asked = new ArrayList<JsonObject>();

	MediaApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
		for (JsonElement e : store.list("asked_questions")) asked.add(0, e.getAsJsonObject().deepCopy());
		routes.put("/app/phone_video/video_list.do", this::videoList);
		routes.put("/app/phoneMsg/list.do", this::questionList);
		routes.put("/app/phoneMsg/add.do", this::ask);
		routes.put("/app/Message/SysMessageList.do", this::messageList);
		routes.put("/app/Message/SysMessageContent.do", this::messageContent);
		routes.put("/app/Message/DeleteMessage.do", this::deleteMessages);
		routes.put("/app/Message/ReadAllMessage.do", this::readAll);
		routes.put("/app/phoneInviteFriends/saveShare.do", this::saveShare);
		routes.put("/app/phonePersonMachine/saveInfo.do", this::saveInfo);
	}

	/** The videos of a lesson (all lessons without video_main_lesson_id), for a user whose paid orders hold videos. */
	private Object videoList(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return obj("status", "0", "msg", "用户不存在");
		if (store.resources(str(u, "userUID")).getAsJsonArray("video").size() == 0)
			return obj("status", "0", "msg", "您没有定制视频培训");
		String lesson = c.p("video_main_lesson_id");
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("videos")) {
			JsonObject v = e.getAsJsonObject();
			if (!lesson.isEmpty() && !lesson.equals(str(v, "video_main_lesson_id"))) continue;
			JsonObject item = obj("play_time", "0", "phone_url", "");
			for (String key : VIDEO_KEYS) item.addProperty(key, str(v, key));
			data.add(item);
		}
		return obj("status", "1", "msg", "", "data", data);
	}

	/** The user's questions; an answered one carries the answer as its content. */
	private Object questionList(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return obj("status", "0", "msg", "用户不存在");
		JsonArray data = new JsonArray();
		synchronized (asked) {
			for (JsonObject q : asked) {
				if (!str(q, "userUID").equals(str(u, "userUID"))) continue;
				boolean answered = q.has("answer");
				String content = "<p>问：" + str(q, "question") + "</p><p>" + (answered ? "答：" + str(q, "answer") : "老师尚未回复") + "</p>";
				data.add(obj("id", str(q, "id"), "type", answered ? "1" : "0", "title", str(q, "question"),
						"sendDate", str(q, "sendDate"), "content", content));
			}
		}
		return obj("status", "1", "msg", "", "data", data);
	}

	private Object ask(StandInServer.Call c) {
		JsonObject u = c.user();
		if (u == null) return obj("status", "0", "msg", "用户不存在");
		if (c.p("question").trim().isEmpty()) return obj("status", "0", "msg", "请输入您的疑问");
		synchronized (asked) {
			asked.add(0, obj("id", "a" + (asked.size() + 1), "userUID", str(u, "userUID"), "question", c.p("question"),
					"sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
		return obj("status", "1", "msg", "提问成功，老师回复后可在收件箱查看");
	}

	/** A page (page_num from 1, page_size) of the session user's messages. */
	private Object messageList(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		List<JsonObject> all = store.messages(str(u, "userUID"));
		int size = Integer.parseInt(c.p("page_size")), from = (Integer.parseInt(c.p("page_num")) - 1) * size;
		JsonArray data = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) data.add(all.get(i));
		return obj("error_code", "1", "error_msg", "", "data", data);
	}

	/** A message's content; reading it marks it read. */
	private Object messageContent(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		String uid = str(u, "userUID");
		for (JsonObject m : store.messages(uid))
			if (str(m, "msg_id").equals(c.p("msg_id"))) {
				store.markRead(uid, str(m, "msg_id"));
				m.addProperty("msg_status", "1");
				JsonArray data = new JsonArray();
				data.add(m);
				return obj("error_code", "1", "error_msg", "", "data", data);
			}
		return error("0", "消息不存在或已删除");
	}

	private Object deleteMessages(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		if (c.p("msgIds").isEmpty()) return error("0", "请选择要删除的消息");
		for (String id : c.p("msgIds").split(",")) store.deleteMessage(str(u, "userUID"), id);
		return obj("error_code", "1", "error_msg", "");
	}

	private Object readAll(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		String uid = str(u, "userUID");
		for (JsonObject m : store.messages(uid)) store.markRead(uid, str(m, "msg_id"));
		return obj("error_code", "1", "error_msg", "");
	}

	/**
	 * Records the shared major as one the user chose for the invitation (exam type 14); without
	 * major_id the share is the invitation page's own, for the majors the user already chose, and
	 * records that the user shared so. Answers what the share says.
	 */
	private Object saveShare(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		String uid = str(u, "userUID");
		if (!c.p("major_id").isEmpty()) {
			if (store.find("majors", "major_id", c.p("major_id")) == null) return error("0", "专业不存在");
			store.chooseMajor(uid, "14", c.p("major_id"));
		}
		List<String> chosen = store.chosenMajors(uid, "14");
		if (chosen.isEmpty()) return error("0", "请先选择专业");
		if (c.p("major_id").isEmpty()) store.invitationShares.add(uid);
		StringBuilder names = new StringBuilder();
		for (String id : chosen)
			names.append(names.length() == 0 ? "" : "、").append(str(store.find("majors", "major_id", id), "major_name"));
		return obj("error_code", "1", "error_msg", "", "share_title", str(u, "name") + "邀请你一起备考护士执业资格考试",
				"share_content", "我正在备考" + names + "专业，快来和我一起刷题吧！",
				"share_url", "http://" + c.ex.getRequestHeaders().getFirst("Host") + "/app/invite?from=" + uid + "&major_id=" + String.join(",", chosen));
	}

	/** Saves the user's major for the man-machine dialogue (exam type 13). */
	private Object saveInfo(StandInServer.Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("0", "请先登录");
		if (store.find("majors", "major_id", c.p("major_id")) == null) return error("0", "专业不存在");
		store.chooseMajor(str(u, "userUID"), "13", c.p("major_id"));
		return obj("error_code", "1", "error_msg", "");
	}
}
