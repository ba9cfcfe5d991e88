package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The "more" tab's calls of the bbq.php stand-in (see BbqServer): a person's profile with counts,
 * changing one's nickname and gender, the avatar upload, a baby's relatives (list, change,
 * remove) and a baby's details. The para field names are those of the app's mine beans
 * (ReqPersonalInfo, ReqFriendsList, ReqBabyInfo) and the replies those of RspOtherPersonal,
 * RspFriendsList/FriendsData and RspPersonalInfo.
 * <p>
 * Rights on a baby are those of the app's FriendAuthority (Data.Relative.qx): 1 the main admin,
 * 2 an admin, 3 an audience. Admins change the baby and its relatives; only the main admin
 * changes another admin; nobody changes or removes their own entry, and nobody else is made main
 * admin.
 */
public class MineEndpoints {

	/**
	 * The avatar upload answers through the app's MultipartRequest, which takes only res 2, 3 and
	 * 101..200 as failures: its refusals use this res.
	 */
	public static final int RES_UPLOAD_REFUSED = 101;

	public static void register(BbqServer server) {
		server.on(40, true, MineEndpoints::personalInfo);
		server.on(7, true, MineEndpoints::modifyInfo);
		server.on(4, true, MineEndpoints::uploadAvatar);
		server.on(29, true, MineEndpoints::relatives);
		server.on(30, true, MineEndpoints::removeRelative);
		server.on(31, true, MineEndpoints::editRelative);
		server.on(36, true, MineEndpoints::modifyBaby);
	}

	/**
	 * cmdcode 40, mod=member&ac=personal_info. para {uid}. The person's profile as
	 * RspOtherPersonal: names, avatar (fbztx), school and class, relation (gxid, gxname: a staff
	 * member's role, a parent's relation to their first baby) and the counts of their posts,
	 * photos, points and beans, all as text.
	 */
	static Reply personalInfo(Call call) {
		Long uid = call.num("uid");
		if (uid == null) {
			return Reply.badParam("缺少 uid");
		}
		Data data = call.data();
		Data.Account a = data.accountByUid(uid);
		if (a == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "该用户不存在");
		}
		String schoolname = "";
		String classname = "";
		String gxid = String.valueOf(a.gxid);
		String gxname = a.gxname == null ? "" : a.gxname;
		String isqzk = "0";
		if (a.groupkey == 2 || a.groupkey == 3) {
			Data.School s = data.school(a.schooluid);
			schoolname = s == null ? "" : s.realname;
			for (Data.SchoolClass c : data.classesOf(a)) {
				classname = c.classname;
				break;
			}
		} else {
			for (Data.Baby b : data.babiesOf(a)) {
				Data.SchoolClass c = data.schoolClass(b.classid);
				Data.School s = c == null ? null : data.school(c.schooluid);
				Data.Relative r = data.relative(b, a.uid);
				schoolname = s == null ? "" : s.realname;
				classname = c == null ? "" : c.classname;
				gxid = String.valueOf(r.gxid);
				gxname = r.gxname == null ? "" : r.gxname;
				isqzk = String.valueOf(b.isqzk);
				break;
			}
		}
		Data.Wallet wallet = data.wallet(a.uid);
		JsonObject out = new JsonObject();
		out.addProperty("uid", a.uid);
		out.addProperty("nickname", a.nickname);
		out.addProperty("realname", a.realname);
		out.addProperty("gender", a.gender);
		out.addProperty("fbztx", a.avartar == null ? "" : a.avartar);
		out.addProperty("schoolname", schoolname);
		out.addProperty("classname", classname);
		out.addProperty("gxid", gxid);
		out.addProperty("gxname", gxname);
		out.addProperty("isqzk", isqzk);
		int[] posted = postCounts(data, a.uid);
		out.addProperty("bbq_fdt_num", String.valueOf(posted[0]));
		out.addProperty("bbq_pic_num", String.valueOf(posted[1]));
		out.addProperty("bbq_jifen_num", String.valueOf(wallet.jifen));
		out.addProperty("bbq_ld_num", String.valueOf(wallet.ledou));
		return Reply.ok(out);
	}

	/** {the feeds the account posted and did not delete, the photos in them}. */
	static int[] postCounts(Data data, long uid) {
		int[] n = new int[2];
		for (Data.Feed f : data.feeds) {
			if (f.creuid == uid && f.flag != 1) {
				n[0]++;
				n[1] += f.attachinfo.size();
			}
		}
		return n;
	}

	/**
	 * cmdcode 7, mod=member&ac=modinfo. para ReqPersonalInfo {nickname, realname, gender}: the
	 * caller's own profile. An empty nickname is refused; an empty realname leaves it as it is;
	 * gender is "1" or "2". Reply RspPersonalInfo, without data.
	 */
	static Reply modifyInfo(Call call) {
		String nickname = call.str("nickname");
		String realname = call.str("realname");
		String gender = call.str("gender");
		if (nickname == null || nickname.trim().isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "昵称不能为空");
		}
		if (gender != null && !gender.isEmpty() && !"1".equals(gender) && !"2".equals(gender)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "性别有误");
		}
		Data.Account a = call.account();
		a.nickname = nickname.trim();
		if (realname != null && !realname.trim().isEmpty()) {
			a.realname = realname.trim();
		}
		if (gender != null && !gender.isEmpty()) {
			a.gender = gender;
		}
		return Reply.done("修改成功");
	}

	/**
	 * cmdcode 4, mod=member&ac=uploadavartar: multipart/form-data with the picture in the file part
	 * "avartar" and the text part "uid", the caller's own uid or that of a baby the caller is an
	 * admin of. Stores the picture in place of the earlier one, served at the same address under
	 * files/avatar/ (the app drops its cached copy of the old address before it uploads), and makes
	 * it that account's or baby's avatar; the address given out carries "lasttime=" with the
	 * upload time. data {avartar}.
	 */
	static Reply uploadAvatar(Call call) {
		Map<String, byte[]> parts = BbqServer.multipart(call.contentType, call.body);
		if (!parts.containsKey("avartar") || !parts.containsKey("uid")) {
			return Reply.badParam("缺少 avartar 或 uid");
		}
		byte[] picture = parts.get("avartar");
		if (!isPicture(picture)) {
			return Reply.refuse(RES_UPLOAD_REFUSED, "请上传 JPEG 或 PNG 图片");
		}
		long uid;
		try {
			uid = Long.parseLong(new String(parts.get("uid"), StandardCharsets.UTF_8).trim());
		} catch (NumberFormatException e) {
			return Reply.badParam("uid 不是数字");
		}
		Data data = call.data();
		String lasttime = "?lasttime=" + System.currentTimeMillis() / 1000;
		String address;
		if (uid == call.session.uid) {
			address = call.server.putFile("avatar/user-" + uid, picture) + lasttime;
			call.account().avartar = address;
		} else {
			Data.Baby baby = baby(data, uid);
			if (baby == null || !isAdmin(data, baby, call.session.uid)) {
				return Reply.refuse(RES_UPLOAD_REFUSED, "无权修改该头像");
			}
			address = call.server.putFile("avatar/baby-" + uid, picture) + lasttime;
			baby.avartar = address;
		}
		JsonObject out = new JsonObject();
		out.addProperty("avartar", address);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 29, mod=qyt&ac=qytlist. para {baobaouid}: the relatives of a baby the caller sees,
	 * data {qyarr: [FriendsData]}, with each one's counts of posts and photos.
	 */
	static Reply relatives(Call call) {
		Long babyUid = call.num("baobaouid");
		if (babyUid == null) {
			return Reply.badParam("缺少 baobaouid");
		}
		Data data = call.data();
		Data.Baby baby = baby(data, babyUid);
		if (baby == null || !data.babiesOf(call.account()).contains(baby)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "无权查看该宝宝的亲友");
		}
		JsonArray list = new JsonArray();
		for (Data.Relative r : baby.relatives) {
			Data.Account a = data.accountByUid(r.uid);
			if (a == null) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("uid", r.uid);
			o.addProperty("avatar", a.avartar == null ? "" : a.avartar);
			o.addProperty("nickname", r.nickname == null || r.nickname.isEmpty() ? a.nickname : r.nickname);
			o.addProperty("gxid", String.valueOf(r.gxid));
			o.addProperty("gxname", r.gxname == null ? "" : r.gxname);
			o.addProperty("qx", String.valueOf(r.qx));
			o.addProperty("visit_count", r.visit_count);
			o.addProperty("last_visit", r.last_visit);
			int[] posted = postCounts(data, r.uid);
			o.addProperty("fbdt_num", String.valueOf(posted[0]));
			o.addProperty("pic_num", String.valueOf(posted[1]));
			o.addProperty("qzb_flag", String.valueOf(baby.isqzk));
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("qyarr", list);
		return Reply.ok(out);
	}

	/** cmdcode 30, mod=qyt&ac=deleteqyt. para {baobaouid, uid}: removes that relative. */
	static Reply removeRelative(Call call) {
		Data.Baby baby = baby(call.data(), call.num("baobaouid"));
		Long uid = call.num("uid");
		if (baby == null || uid == null) {
			return Reply.badParam("缺少 baobaouid 或 uid");
		}
		Data.Relative target = call.data().relative(baby, uid);
		String refusal = mayChange(call, baby, target);
		if (refusal != null) {
			return Reply.refuse(BbqServer.RES_REFUSED, refusal);
		}
		baby.relatives.remove(target);
		return Reply.done("删除成功");
	}

	/**
	 * cmdcode 31, mod=qyt&ac=editqyt. para ReqFriendsList {baobaouid, uid, gxid, gxname, nickname,
	 * qx}: changes that relative's relation, nickname (kept when empty) and rights (1 only for the
	 * one who is main admin already).
	 */
	static Reply editRelative(Call call) {
		Data.Baby baby = baby(call.data(), call.num("baobaouid"));
		Long uid = call.num("uid");
		Long gxid = call.num("gxid");
		Long qx = call.num("qx");
		String gxname = call.str("gxname");
		String nickname = call.str("nickname");
		if (baby == null || uid == null || gxid == null || qx == null) {
			return Reply.badParam("缺少 baobaouid、uid、gxid 或 qx");
		}
		Data.Relative target = call.data().relative(baby, uid);
		String refusal = mayChange(call, baby, target);
		if (refusal != null) {
			return Reply.refuse(BbqServer.RES_REFUSED, refusal);
		}
		if (gxname == null || gxname.trim().isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "与宝宝关系不能为空");
		}
		if (qx < 1 || qx > 3 || (qx == 1 && target.qx != 1)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "权限有误");
		}
		target.gxid = gxid.intValue();
		target.gxname = gxname.trim();
		target.qx = qx.intValue();
		if (nickname != null && !nickname.trim().isEmpty()) {
			target.nickname = nickname.trim();
		}
		return Reply.done("修改成功");
	}

	/**
	 * cmdcode 36, mod=member&ac=mod_userinfo. para ReqBabyInfo {baobaouid, realname, gender,
	 * birthyear, birthmonth, birthday}, from an admin of the baby: a name, gender 1 or 2 and a real
	 * date not in the future.
	 */
	static Reply modifyBaby(Call call) {
		Data data = call.data();
		Data.Baby baby = baby(data, call.num("baobaouid"));
		String realname = call.str("realname");
		Long gender = call.num("gender");
		Long year = call.num("birthyear");
		Long month = call.num("birthmonth");
		Long day = call.num("birthday");
		if (baby == null || gender == null || year == null || month == null || day == null) {
			return Reply.badParam("缺少 baobaouid、gender 或生日");
		}
		if (!isAdmin(data, baby, call.session.uid)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "只有宝宝的管理员才能修改宝宝资料");
		}
		if (realname == null || realname.trim().isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "宝宝姓名不能为空");
		}
		if (gender != 1 && gender != 2) {
			return Reply.refuse(BbqServer.RES_REFUSED, "宝宝性别有误");
		}
		java.time.LocalDate birth;
		try {
			birth = java.time.LocalDate.of(year.intValue(), month.intValue(), day.intValue());
		} catch (java.time.DateTimeException e) {
			return Reply.refuse(BbqServer.RES_REFUSED, "生日有误");
		}
		if (birth.isAfter(java.time.LocalDate.now())) {
			return Reply.refuse(BbqServer.RES_REFUSED, "生日有误");
		}
		baby.realname = realname.trim();
		baby.gender = gender.intValue();
		baby.birthyear = birth.getYear();
		baby.birthmonth = birth.getMonthValue();
		baby.birthday = birth.getDayOfMonth();
		return Reply.done("修改成功");
	}

	// ---- helpers ----

	/** The baby, or null when uid is null (a para field the call lacks) or no baby has it. */
	static Data.Baby baby(Data data, Long uid) {
		return uid == null ? null : data.baby(uid);
	}

	/** True when the account is an admin (main or not) in the baby's family. */
	static boolean isAdmin(Data data, Data.Baby baby, long uid) {
		Data.Relative r = data.relative(baby, uid);
		return r != null && (r.qx == 1 || r.qx == 2);
	}

	/** Why the caller may not change or remove the relative, or null when they may. */
	private static String mayChange(Call call, Data.Baby baby, Data.Relative target) {
		Data.Relative me = call.data().relative(baby, call.session.uid);
		if (me == null || (me.qx != 1 && me.qx != 2)) {
			return "只有宝宝的管理员才能管理亲友";
		}
		if (target == null) {
			return "该亲友不存在";
		}
		if (target == me) {
			return "不能修改自己";
		}
		if (target.qx == 1 && me.qx != 1) {
			return "无权修改主管理员";
		}
		return null;
	}

	/** A JPEG or PNG, by its first bytes. */
	private static boolean isPicture(byte[] b) {
		if (b == null || b.length < 4) {
			return false;
		}
		boolean jpeg = (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		boolean png = (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		return jpeg || png;
	}
}
