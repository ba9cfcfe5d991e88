package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The settings side of the "more" tab in the bbq.php stand-in (see BbqServer): feedback, the
 * delivery address, and the invitation codes that let someone join a baby's family. The para
 * field names are those of the app's beans (ReqFeedBack, ReqGoodsReceive/GoodsReceiveData,
 * ReqGetrequestcode, ReqInviteCode/ReqVerifyrequestcode, ReqFillrelation, ReqSendsms).
 * <p>
 * A baby has at most one open invitation code (Data.Baby.requestcode), made by cmdcode 33 for
 * someone who sees the baby; cmdcode 2 takes it once, joining the caller to the family, after
 * which cmdcode 33 makes a new one.
 */
public class SettingsEndpoints {

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int CODE_LENGTH = 6;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BbqServer server) {
		server.on(35, true, SettingsEndpoints::feedback);
		server.on(50, true, SettingsEndpoints::address);
		server.on(51, true, SettingsEndpoints::addAddress);
		server.on(52, true, SettingsEndpoints::updateAddress);
		server.on(33, true, SettingsEndpoints::invitationCode);
		server.on(2, true, SettingsEndpoints::joinByCode);
		server.on(3, true, SettingsEndpoints::fillRelation);
		server.on(38, true, SettingsEndpoints::sendInvitationSms);
	}

	/** The baby's open invitation code, or null. */
	public static String openCode(BbqServer server, int babyUid) {
		synchronized (server) {
			Data.Baby baby = MineEndpoints.baby(server.getData(), (long) babyUid);
			return baby == null ? null : baby.requestcode;
		}
	}

	/**
	 * cmdcode 35, mod=bbq&ac=feedback_add. para ReqFeedBack {content, tel, appver, ostype, osver,
	 * phonetype, network, ...}: keeps it; an empty content is refused. Reply RspPersonalInfo.
	 */
	static Reply feedback(Call call) {
		String content = call.str("content");
		if (content == null || content.trim().isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "反馈内容不能为空");
		}
		Data.Feedback f = new Data.Feedback();
		f.uid = call.session.uid;
		f.content = content.trim();
		f.tel = call.str("tel");
		f.appver = call.str("appver");
		f.ostype = call.str("ostype");
		f.osver = call.str("osver");
		f.phonetype = call.str("phonetype");
		f.network = call.str("network");
		f.dateline = System.currentTimeMillis() / 1000;
		call.data().feedbacks.add(f);
		return Reply.done("提交成功");
	}

	/** cmdcode 50, mod=member&ac=address. The caller's address: data {arr: [GoodsReceiveData]}, empty when none. */
	static Reply address(Call call) {
		JsonArray arr = new JsonArray();
		Data.Address a = addressOf(call.data(), call.session.uid);
		if (a != null) {
			JsonObject o = new JsonObject();
			o.addProperty("id", a.id);
			o.addProperty("rceive_name", a.rceive_name);
			o.addProperty("phone", a.phone);
			o.addProperty("yzbm", a.yzbm);
			o.addProperty("area", a.area);
			o.addProperty("address", a.address);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("arr", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 51, mod=member&ac=add_address. para ReqGoodsReceive {rceive_name, phone, yzbm, area,
	 * address}: the caller's one address; a second is refused (it is changed with cmdcode 52).
	 */
	static Reply addAddress(Call call) {
		Data data = call.data();
		if (addressOf(data, call.session.uid) != null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "已有收货地址，请修改");
		}
		Data.Address a = new Data.Address();
		Reply refusal = fill(call, a);
		if (refusal != null) {
			return refusal;
		}
		int id = 0;
		for (Data.Address x : data.addresses) {
			id = Math.max(id, x.id);
		}
		a.id = id + 1;
		a.uid = call.session.uid;
		data.addresses.add(a);
		return Reply.done("保存成功");
	}

	/** cmdcode 52, mod=member&ac=update_address. para as for 51 with the id of the caller's address. */
	static Reply updateAddress(Call call) {
		Long id = call.num("id");
		Data.Address a = addressOf(call.data(), call.session.uid);
		if (id == null) {
			return Reply.badParam("缺少 id");
		}
		if (a == null || a.id != id) {
			return Reply.refuse(BbqServer.RES_REFUSED, "收货地址不存在");
		}
		Data.Address changed = new Data.Address();
		Reply refusal = fill(call, changed);
		if (refusal != null) {
			return refusal;
		}
		a.rceive_name = changed.rceive_name;
		a.phone = changed.phone;
		a.yzbm = changed.yzbm;
		a.area = changed.area;
		a.address = changed.address;
		return Reply.done("保存成功");
	}

	/** Takes the address fields of the call; the refusal when one is missing or wrong. */
	private static Reply fill(Call call, Data.Address a) {
		a.rceive_name = trim(call.str("rceive_name"));
		a.phone = trim(call.str("phone"));
		a.yzbm = trim(call.str("yzbm"));
		a.area = trim(call.str("area"));
		a.address = trim(call.str("address"));
		if (a.rceive_name.isEmpty() || a.phone.isEmpty() || a.area.isEmpty() || a.address.isEmpty()) {
			return Reply.badParam("缺少收货人、手机号码、所在地区或详细地址");
		}
		if (!a.phone.matches("[0-9]{7,15}")) {
			return Reply.refuse(BbqServer.RES_REFUSED, "手机号码有误");
		}
		return null;
	}

	/**
	 * cmdcode 33, mod=member&ac=getinvitationcode. para {baobaouid}: the baby's open invitation
	 * code, made now (with the caller as inviter) when it has none; only for someone who sees the
	 * baby. data {requestcode}.
	 */
	static Reply invitationCode(Call call) {
		Data data = call.data();
		Data.Baby baby = MineEndpoints.baby(data, call.num("baobaouid"));
		if (baby == null) {
			return Reply.badParam("缺少 baobaouid");
		}
		if (!data.babiesOf(call.account()).contains(baby)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "无权邀请该宝宝的亲友");
		}
		if (baby.requestcode == null) {
			baby.requestcode = newCode(data);
			baby.requestcodeBy = call.session.uid;
		}
		JsonObject out = new JsonObject();
		out.addProperty("requestcode", baby.requestcode);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 2, mod=member&ac=requestcode. para {requestcode}: joins the caller to the family of
	 * the baby whose open code it is, with no relation yet (gxid 0) and an audience's rights, and
	 * closes the code. data: the baby as the app's BaobaoData (for the caller) and the inviter's
	 * nickname (RspVerifyrequestcode). A wrong or used code is refused.
	 */
	static Reply joinByCode(Call call) {
		String code = trim(call.str("requestcode")).toUpperCase();
		if (code.isEmpty()) {
			return Reply.badParam("缺少 requestcode");
		}
		Data data = call.data();
		Data.Baby baby = null;
		for (Data.Baby b : data.babies) {
			if (code.equals(b.requestcode)) {
				baby = b;
			}
		}
		if (baby == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "邀请码错误或已失效");
		}
		if (data.relative(baby, call.session.uid) != null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "您已是该宝宝的亲友");
		}
		Data.Relative r = new Data.Relative();
		r.uid = call.session.uid;
		r.gxid = 0;
		r.gxname = "";
		r.qx = 3;
		baby.relatives.add(r);
		Data.Account inviter = data.accountByUid(baby.requestcodeBy);
		baby.requestcode = null;
		baby.requestcodeBy = 0;

		JsonObject out = AccountEndpoints.babyJson(data, baby, call.account());
		out.addProperty("nickname", inviter == null ? "" : inviter.nickname);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 3, mod=member&ac=modgx. para ReqFillrelation {gxid, gxname, nickname, baobaouid}: the
	 * caller's relation to a baby whose family they are in, and what the family calls them.
	 */
	static Reply fillRelation(Call call) {
		Data data = call.data();
		Data.Baby baby = MineEndpoints.baby(data, call.num("baobaouid"));
		Long gxid = call.num("gxid");
		String gxname = trim(call.str("gxname"));
		String nickname = trim(call.str("nickname"));
		if (baby == null || gxid == null) {
			return Reply.badParam("缺少 baobaouid 或 gxid");
		}
		Data.Relative r = data.relative(baby, call.session.uid);
		if (r == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "您不是该宝宝的亲友");
		}
		if (gxname.isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请选择您与宝宝的关系");
		}
		if (nickname.isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请输入名字或亲友对您的昵称");
		}
		r.gxid = gxid.intValue();
		r.gxname = gxname;
		r.nickname = nickname;
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 38, mod=member&ac=yzxsendcontent. para ReqSendsms {phone, requestcode}: texts the
	 * open invitation code of a baby the caller sees to the phone. Nothing is sent from here: the
	 * text is kept (Data.invitationSms). data {}.
	 */
	static Reply sendInvitationSms(Call call) {
		String phone = trim(call.str("phone"));
		String code = trim(call.str("requestcode")).toUpperCase();
		if (phone.isEmpty() || code.isEmpty()) {
			return Reply.badParam("缺少 phone 或 requestcode");
		}
		if (!AccountEndpoints.isPhone(phone)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请输入正确的手机号码");
		}
		Data data = call.data();
		Data.Baby baby = null;
		for (Data.Baby b : data.babiesOf(call.account())) {
			if (code.equals(b.requestcode)) {
				baby = b;
			}
		}
		if (baby == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "邀请码错误或已失效");
		}
		Data.InvitationSms sms = new Data.InvitationSms();
		sms.uid = call.session.uid;
		sms.phone = phone;
		sms.requestcode = code;
		sms.text = call.account().nickname + "邀请您加入宝宝" + baby.realname + "的亲友团，邀请码：" + code;
		sms.dateline = System.currentTimeMillis() / 1000;
		data.invitationSms.add(sms);
		return Reply.ok(new JsonObject());
	}

	// ---- helpers ----

	private static Data.Address addressOf(Data data, long uid) {
		for (Data.Address a : data.addresses) {
			if (a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	/** A code no baby holds now. */
	private static String newCode(Data data) {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < CODE_LENGTH; i++) {
				sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			String code = sb.toString();
			boolean taken = false;
			for (Data.Baby b : data.babies) {
				taken |= code.equals(b.requestcode);
			}
			if (!taken) {
				return code;
			}
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
