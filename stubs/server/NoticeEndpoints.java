package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The notice and push calls of the bbq.php stand-in (see BbqServer): the notices of the caller
 * (comments on their feeds, school notices), paged by dateline, and the push token of the device.
 * The field names are those of the app's notice beans (ReqListNotice, RspListNotice/NoticeInfo)
 * and of ReqExitLogin (the token update).
 */
public class NoticeEndpoints {

	/** Notices per answer, as the app's own cache pages them. */
	public static final int PAGE_SIZE = 10;

	public static void register(BbqServer server) {
		server.on(32, true, NoticeEndpoints::list);
		server.on(57, true, NoticeEndpoints::modToken);
	}

	/** The push token last sent for the account (cmdcode 57), or null. */
	public static String pushToken(BbqServer server, String username) {
		synchronized (server) {
			Data.Account a = server.getData().accountByUsername(username);
			return a == null ? null : server.getData().pushTokens.get(a.uid);
		}
	}

	/**
	 * cmdcode 32, mod=member&ac=messagelist. para {type, dateline (unix seconds)}: type 0 the
	 * newest notices, 1 those just newer than dateline, 2 those older than dateline; at most
	 * PAGE_SIZE, newest first. data {arr: [NoticeInfo]}.
	 */
	static Reply list(Call call) {
		Long type = call.num("type");
		Long dateline = call.num("dateline");
		if (type == null || type < 0 || type > 2) {
			return Reply.badParam("type 不正确");
		}
		if (type != 0 && dateline == null) {
			return Reply.badParam("缺少 dateline");
		}
		long uid = call.session.uid;
		List<Data.Notice> mine = new ArrayList<Data.Notice>();
		for (Data.Notice n : call.data().notices) {
			if (n.ruid == uid && (type == 0 || (type == 1 && n.dateline > dateline)
					|| (type == 2 && n.dateline < dateline))) {
				mine.add(n);
			}
		}
		mine.sort((a, b) -> Long.compare(b.dateline, a.dateline));
		// newer ones: those next to dateline, so that paging upwards leaves no gap
		int from = type == 1 ? Math.max(0, mine.size() - PAGE_SIZE) : 0;
		List<Data.Notice> page = mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE));

		JsonArray arr = new JsonArray();
		for (Data.Notice n : page) {
			JsonObject o = new JsonObject();
			o.addProperty("id", n.id);
			o.addProperty("tstype", n.tstype);
			o.addProperty("dateline", n.dateline);
			o.addProperty("omode", n.omode);
			o.addProperty("ruid", n.ruid);
			o.addProperty("srcuid", n.srcuid);
			o.addProperty("nickname", n.nickname);
			o.addProperty("avatar", n.avatar == null ? "" : n.avatar);
			o.addProperty("url", n.url);
			o.addProperty("content", n.content);
			o.addProperty("imgurl", n.imgurl == null ? "" : n.imgurl);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("arr", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 57, mod=bbq&ac=mod_token. para {token_old, token_new, appid}: token_new becomes the
	 * account's push token. Reply RspPersonalInfo, without data.
	 */
	static Reply modToken(Call call) {
		String token = call.str("token_new");
		if (token == null || token.trim().isEmpty()) {
			return Reply.badParam("缺少 token_new");
		}
		call.data().pushTokens.put(call.session.uid, token.trim());
		return Reply.done("");
	}
}
