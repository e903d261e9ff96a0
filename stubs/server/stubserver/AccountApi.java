// Stand-in backend: the account screens' endpoints (register, SMS codes, passwords, contact phone, profile, activation cards, binding, pickers, course videos).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StandInServer.Call;

import static stubserver.StandInServer.error;
import static stubserver.StandInServer.obj;
import static stubserver.Store.arr;
import static stubserver.Store.str;

/**
 * Accounts live in the seed's users; an SMS code is made per phone number (Store.smsCodes) and a
 * right one is used up. Activation cards are licences: every card number is refused.
 */
final class AccountApi {
	private static final String NO_CARD = "卡号无效";
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	AccountApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
		routes.put("/app/phonePassword/shortmessagesend.do", this::sendCode);
		routes.put("/app/phonePassword/isMobile.do", this::isMobile);
		routes.put("/app/phone/register/new_register.do", this::register);
		routes.put("/app/phonePassword/retrievePassword.do", this::retrievePassword);
		routes.put("/app/phonePassword/changePassword.do", this::changePassword);
		routes.put("/app/phoneNumUpdate/updatePhoneNum.do", this::updatePhone);
		routes.put("/app/phoneNumAndName/loginNumAndName.do", this::numAndName);
		routes.put("/app/phoneCardBinding/checkCardNo.do", c -> error("0", NO_CARD));
		routes.put("/app/phoneCardBinding/binding.do", c -> error("0", NO_CARD));
		routes.put("/app/phoneloginservice/SelSchool2.do", this::schools);
		routes.put("/app/phoneloginservice/SelClass.do", this::classes);
		routes.put("/app/phoneloginservice/querySchoolAndClass.do", this::schoolAndClass);
		routes.put("/app/phoneloginservice/CheckuserInfo.do", this::checkUserInfo);
		routes.put("/app/phoneloginservice/SaveCardbinding.do", this::saveCardBinding);
		routes.put("/app/phoneloginservice/SavemaintainUserInfo.do", this::maintainInfo);
		routes.put("/app/phoneloginservice/SaveeditCard.do", this::editCard);
		routes.put("/app/phone/video/getKaibanVideos.do", c -> obj("error_code", "1", "error_msg", "", "data", store.list("kaiban_videos")));
	}

	/** A code for a number that no other account holds (status "3" when one does). */
	private Object sendCode(Call c) {
		String phone = c.p("mobile_num");
		if (phone.isEmpty()) return obj("status", "0", "error_msg", "请输入手机号码");
		if (holder(phone, c.sessionUser()) != null) return obj("status", "3", "error_msg", "手机号已存在");
		return obj("status", "1", "check_code", issue(phone), "error_msg", "");
	}

	/** A code for a number an account holds (status "3" when none does). */
	private Object isMobile(Call c) {
		String phone = c.p("mobile_num");
		if (userWith("phone", phone) == null) return obj("status", "3");
		issue(phone);
		return obj("status", "1");
	}

	private Object register(Call c) {
		String phone = c.p("logname"), pw = c.p("password");
		synchronized (store) {
			String err = phone.isEmpty() ? "请输入手机号码" : store.userByLogin(phone) != null ? "该手机号已注册"
					: passwordError(pw, c.p("re_password"));
			if (err == null && !codeOk(phone, c.p("verification_code"))) err = "验证码错误";
			if (err != null) return error("0", err);
			int uid = 0;
			for (JsonElement e : store.list("users")) uid = Math.max(uid, Integer.parseInt(str(e.getAsJsonObject(), "userUID")));
			store.list("users").add(obj("userUID", String.valueOf(uid + 1), "loginname", phone, "password", pw,
					"name", c.p("user_name"), "phone", phone, "idcard", c.p("identity_card")));
		}
		return obj("error_code", "1", "error_msg", "注册成功");
	}

	private Object retrievePassword(Call c) {
		String phone = c.p("mobile_num");
		JsonObject u = userWith("phone", phone);
		String err = u == null ? "手机号不存在" : passwordError(c.p("pw"), c.p("re_pw"));
		if (err == null && !codeOk(phone, c.p("check_code"))) err = "验证码错误";
		if (err != null) return error("0", err);
		u.addProperty("password", c.p("pw"));
		return obj("error_code", "1", "error_msg", "密码已重置");
	}

	/** The session's user changes the password with the old one and the code sent to its phone (error_code "2": no session). */
	private Object changePassword(Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("2", "请先登录");
		String err = !str(u, "password").equals(c.p("old_password")) ? "原密码错误" : passwordError(c.p("password"), c.p("re_password"));
		if (err == null && !(str(u, "phone").equals(c.p("mobile_num")) && codeOk(c.p("mobile_num"), c.p("check_code")))) err = "验证码错误";
		if (err != null) return error("0", err);
		u.addProperty("password", c.p("password"));
		return obj("error_code", "1", "error_msg", "密码修改成功");
	}

	private Object updatePhone(Call c) {
		JsonObject u = c.sessionUser();
		String err = phoneError(u, c.p("mobile_num"), c.p("check_code"));
		if (err != null) return error("0", err);
		u.addProperty("phone", c.p("mobile_num"));
		return obj("error_code", "1", "error_msg", "");
	}

	/** The profile a first login must complete: here "0" is success and "1" failure, as the app reads it. */
	private Object numAndName(Call c) {
		JsonObject u = c.sessionUser();
		if (u == null) return error("2", "请先登录");
		String err = c.p("user_name").isEmpty() ? "请输入真实姓名" : phoneError(u, c.p("mobile_num"), c.p("check_code"));
		if (err != null) return error("1", err);
		u.addProperty("name", c.p("user_name"));
		u.addProperty("phone", c.p("mobile_num"));
		return obj("error_code", "0", "error_msg", "信息已完善");
	}

	/** The schools by province: [{unit_name: province, list: [{unit_id, unit_name}]}]. */
	private Object schools(Call c) {
		Map<String, JsonArray> provinces = new LinkedHashMap<String, JsonArray>();
		for (JsonElement e : store.list("schools")) {
			JsonObject s = e.getAsJsonObject();
			provinces.computeIfAbsent(str(s, "province"), k -> new JsonArray()).add(obj("unit_id", str(s, "unit_id"), "unit_name", str(s, "unit_name")));
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, JsonArray> p : provinces.entrySet()) data.add(obj("unit_name", p.getKey(), "list", p.getValue()));
		return obj("error_code", "1", "error_msg", "", "data", data);
	}

	private Object classes(Call c) {
		JsonObject s = store.find("schools", "unit_id", c.p("schoolid"));
		return s == null ? error("0", "学校不存在") : obj("error_code", "1", "error_msg", "", "data", arr(s, "classes"));
	}

	/** The school and class of an existing account, given its password; {} when it has none. */
	private Object schoolAndClass(Call c) {
		JsonObject u = store.account(c.p("relationName"), c.p("relationPassword"));
		JsonObject s = u == null ? null : store.find("schools", "unit_id", str(u, "school_id"));
		for (JsonElement e : arr(s, "classes"))
			if (str(e.getAsJsonObject(), "unit_id").equals(str(u, "class_id")))
				return obj("class_id", str(u, "class_id"), "class_name", str(e.getAsJsonObject(), "unit_name"),
						"school_id", str(s, "unit_id"), "school_name", str(s, "unit_name"));
		return new JsonObject();
	}

	/** What a new account would take that others hold: "" where the value is free. */
	private Object checkUserInfo(Call c) {
		return obj("loginnamedata", store.userByLogin(c.p("loginname")) != null ? "登录名已经存在" : "",
				"mobildata", userWith("phone", c.p("mobil")) != null ? "电话号码已经存在" : "",
				"qqdata", userWith("qq", c.p("qq")) != null ? "QQ号码已经存在" : "",
				"idcarddata", userWith("idcard", c.p("idcard")) != null ? "身份证号已经存在" : "");
	}

	/** The account (existing, type "1") or the SMS code (new, type "0") is checked, then the card is refused. */
	private Object saveCardBinding(Call c) {
		JsonObject p = new Gson().fromJson(c.p("param"), JsonObject.class);
		if ("1".equals(str(p, "binding_type")) && store.account(str(p, "relation_name"), str(p, "relation_password")) == null)
			return obj("flag", "0");
		if ("0".equals(str(p, "binding_type")) && !str(p, "check_code").equals(store.smsCodes.get(str(p, "mobile_num"))))
			return obj("flag", "2");
		return obj("flag", "error", "error_msg", NO_CARD);
	}

	/** Saves the personal details given (empty ones keep theirs) of user_id, else of the session's user. */
	private Object maintainInfo(Call c) {
		JsonObject u = user(c);
		if (u == null || holder(c.p("mobile_num"), u) != null) return obj("state", "error");
		String[][] fields = {{"user_name", "name"}, {"identity_card", "idcard"}, {"mobile_num", "phone"}, {"qq", "qq"},
				{"sex", "sex"}, {"education_type", "education"}};
		for (String[] f : fields)
			if (!c.p(f[0]).isEmpty()) u.addProperty(f[1], c.p(f[0]));
		return obj("flag", "1");
	}

	/** A card's school is edited only on a card the user holds; no card is ever bound, so none is. */
	private Object editCard(Call c) {
		JsonObject u = user(c);
		for (JsonElement card : arr(u, "cards"))
			if (card.getAsString().equals(c.p("card_id"))) return obj("flag", "1");
		return obj("state", "error");
	}

	private String issue(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(phone, code);
		return code;
	}

	/** Whether code is the one last sent to phone; a right code is used up. */
	private boolean codeOk(String phone, String code) {
		return store.smsCodes.remove(phone, code);
	}

	/** Why u may not take this phone with this code, or null (the code is then used up). */
	private String phoneError(JsonObject u, String phone, String code) {
		return u == null ? "请先登录" : phone.isEmpty() ? "请输入手机号码" : holder(phone, u) != null ? "手机号已存在"
				: !codeOk(phone, code) ? "验证码错误" : null;
	}

	private static String passwordError(String pw, String again) {
		return pw.isEmpty() ? "请输入密码" : !pw.equals(again) ? "两次输入的密码不一致" : null;
	}

	/** Another account than self whose login name or phone is name, or null. */
	private JsonObject holder(String name, JsonObject self) {
		JsonObject u = store.userByLogin(name);
		return u == self ? null : u;
	}

	private JsonObject userWith(String key, String value) {
		return value.isEmpty() ? null : store.find("users", key, value);
	}

	/** The session's user, when user_id names it. */
	private JsonObject user(Call c) {
		JsonObject u = c.sessionUser();
		return u != null && str(u, "userUID").equals(c.p("user_id")) ? u : null;
	}
}
