package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The account calls of the bbq.php stand-in (see BbqServer): register, login, SMS code, password
 * changes, logout. The para field names are those of the app's user beans (ReqLogin, ReqRegist,
 * ReqGetSmscode, ReqChangePasswordWithSmscode, ReqChangePasswordWithOldcode, ReqExitLogin).
 */
public class AccountEndpoints {

	public static final int MIN_PASSWORD_LENGTH = 6;

	public static void register(BbqServer server) {
		server.on(1, false, AccountEndpoints::regist);
		server.on(5, false, AccountEndpoints::login);
		server.on(6, true, AccountEndpoints::changePasswordWithOld);
		server.on(9, false, AccountEndpoints::changePasswordWithSms);
		server.on(37, false, AccountEndpoints::logout);
		server.on(39, false, AccountEndpoints::smsCode);
	}

	/** cmdcode 1, mod=member&ac=register. para {username, password}; data {uid}. */
	static Reply regist(Call call) {
		String username = call.str("username");
		String password = call.str("password");
		if (username == null || password == null) {
			return Reply.badParam("缺少 username 或 password");
		}
		if (!isPhone(username)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请输入11位手机号码");
		}
		if (password.length() < MIN_PASSWORD_LENGTH) {
			return Reply.refuse(BbqServer.RES_REFUSED, "密码不能少于6位");
		}
		Data data = call.data();
		if (data.accountByUsername(username) != null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "该手机号已注册");
		}
		Data.NewAccount init = data.newAccount;
		Data.Account a = new Data.Account();
		a.uid = data.nextAccountUid();
		a.username = username;
		a.password = password;
		a.groupkey = init.groupkey;
		a.nickname = "用户" + username.substring(username.length() - 4);
		a.realname = "";
		a.gender = "1";
		a.avartar = "";
		a.schooluid = init.schooluid;
		a.classids.addAll(init.classids);
		a.gxid = init.gxid;
		a.gxname = init.gxname;
		data.accounts.add(a);

		JsonObject out = new JsonObject();
		out.addProperty("uid", a.uid);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 5, mod=member&ac=login. para {username, password}. Opens a session (cookie) and
	 * answers RspLogin: member, classdata, schooldata, baobaodata, qntoken, qndns, dynalabels.
	 */
	static Reply login(Call call) {
		String username = call.str("username");
		String password = call.str("password");
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			return Reply.badParam("缺少 username 或 password");
		}
		Data data = call.data();
		Data.Account a = data.accountByUsername(username);
		if (a == null || !a.password.equals(password)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "用户名或密码错误");
		}
		BbqServer.Session session = call.server.openSession(call, a.uid);

		JsonObject member = new JsonObject();
		member.addProperty("uid", a.uid);
		member.addProperty("groupkey", a.groupkey);
		member.addProperty("nickname", a.nickname);
		member.addProperty("realname", a.realname);
		// without a picture, the address an upload will give it, marked lasttime=0: the app keeps
		// this address across uploads (turning the marker into lasttime=1)
		member.addProperty("avartar", a.avartar.isEmpty()
				? call.server.getBaseUrl() + "files/avatar/user-" + a.uid + "?lasttime=0" : a.avartar);
		member.addProperty("gender", a.gender);

		JsonArray classdata = new JsonArray();
		for (Data.SchoolClass c : data.classesOf(a)) {
			JsonObject o = new JsonObject();
			o.addProperty("classid", c.classid);
			o.addProperty("classname", c.classname);
			classdata.add(o);
		}

		JsonArray schooldata = new JsonArray();
		for (Data.School s : data.schoolsOf(a)) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", s.uid);
			o.addProperty("realname", s.realname);
			o.addProperty("nickname", s.nickname);
			schooldata.add(o);
		}

		JsonArray baobaodata = new JsonArray();
		for (Data.Baby b : data.babiesOf(a)) {
			baobaodata.add(babyJson(data, b, a));
		}

		JsonArray labels = new JsonArray();
		for (String l : data.dynalabels) {
			labels.add(l);
		}

		JsonObject out = new JsonObject();
		out.add("member", member);
		out.add("classdata", classdata);
		out.add("schooldata", schooldata);
		if (baobaodata.size() > 0) {
			// the app reads a list that is there as not empty (UserSession.getCurrentBaby)
			out.add("baobaodata", baobaodata);
		}
		out.addProperty("qntoken", session.qntoken);
		out.addProperty("qndns", call.server.getBaseUrl() + "files/");
		out.add("dynalabels", labels);
		return Reply.ok(out);
	}

	/**
	 * A baby as the app's BaobaoData, seen by the given account: the relation fields are the
	 * account's own (a parent's from the family, staff's from their account).
	 */
	static JsonObject babyJson(Data data, Data.Baby b, Data.Account viewer) {
		Data.SchoolClass c = data.schoolClass(b.classid);
		Data.School s = c == null ? null : data.school(c.schooluid);
		int gxid = viewer.gxid;
		String gxname = viewer.gxname;
		int qx = 0;
		Data.Relative r = data.relative(b, viewer.uid);
		if (r != null) {
			gxid = r.gxid;
			gxname = r.gxname;
			qx = r.qx;
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", b.uid);
		o.addProperty("classuid", b.classid);
		o.addProperty("schooluid", c == null ? 0 : c.schooluid);
		o.addProperty("realname", b.realname);
		o.addProperty("gxname", gxname == null ? "" : gxname);
		o.addProperty("gxid", gxid);
		o.addProperty("qx", qx);
		o.addProperty("isqzk", b.isqzk);
		o.addProperty("birthyear", b.birthyear);
		o.addProperty("birthmonth", b.birthmonth);
		o.addProperty("birthday", b.birthday);
		o.addProperty("gender", b.gender);
		o.addProperty("avartar", b.avartar == null ? "" : b.avartar);
		o.addProperty("classname", c == null ? "" : c.classname);
		o.addProperty("schoolname", s == null ? "" : s.realname);
		return o;
	}

	/**
	 * cmdcode 39, mod=member&ac=yzxsmsyzcode. para {phone}. Makes a code for a registered phone
	 * and keeps it (BbqServer.lastSms); the reply does not carry it. data {}.
	 */
	static Reply smsCode(Call call) {
		String phone = call.str("phone");
		if (phone == null || phone.isEmpty()) {
			return Reply.badParam("缺少 phone");
		}
		if (!isPhone(phone)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请输入正确的手机号码");
		}
		if (call.data().accountByUsername(phone) == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "该手机号未注册");
		}
		call.server.sendSmsCode(phone);
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 9, mod=member&ac=changepass_yzcode. para {phone, smscode, newpass, confirmpass}.
	 * Only the last code sent to that phone passes, once. data {}.
	 */
	static Reply changePasswordWithSms(Call call) {
		String phone = call.str("phone");
		String smscode = call.str("smscode");
		String newpass = call.str("newpass");
		String confirmpass = call.str("confirmpass");
		if (phone == null || smscode == null || newpass == null) {
			return Reply.badParam("缺少 phone、smscode 或 newpass");
		}
		if (confirmpass != null && !confirmpass.equals(newpass)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "两次输入的密码不一致");
		}
		if (newpass.length() < MIN_PASSWORD_LENGTH) {
			return Reply.refuse(BbqServer.RES_REFUSED, "密码不能少于6位");
		}
		Data.Account a = call.data().accountByUsername(phone);
		if (a == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "该手机号未注册");
		}
		if (!call.server.useSmsCode(phone, smscode.trim())) {
			return Reply.refuse(BbqServer.RES_REFUSED, "验证码错误或已失效");
		}
		a.password = newpass;
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 6, mod=member&ac=changepass (needs a session). para {oldpass, newpass}. The old
	 * password must be the logged-in account's. data {}.
	 */
	static Reply changePasswordWithOld(Call call) {
		String oldpass = call.str("oldpass");
		String newpass = call.str("newpass");
		if (oldpass == null || newpass == null) {
			return Reply.badParam("缺少 oldpass 或 newpass");
		}
		Data.Account a = call.account();
		if (!a.password.equals(oldpass)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "原密码错误");
		}
		if (newpass.length() < MIN_PASSWORD_LENGTH) {
			return Reply.refuse(BbqServer.RES_REFUSED, "密码不能少于6位");
		}
		a.password = newpass;
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 37, mod=member&ac=logout. para {token, appid} (informational). Ends the caller's
	 * session; without one there is nothing to end and the reply is the same, so the app's own
	 * logout goes on. Reply RspPersonalInfo, without data.
	 */
	static Reply logout(Call call) {
		call.server.endSession(call.session);
		return Reply.done("已退出登录");
	}

	static boolean isPhone(String s) {
		if (s.length() != 11) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
