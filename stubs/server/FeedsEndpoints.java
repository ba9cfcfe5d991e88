package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The feeds calls of the bbq.php stand-in (see BbqServer): the lists of the class, baby and school
 * feeds (cmdcode 14), one feed (15), posting (11) and deleting (13) a feed, the comments of a feed
 * (20), commenting (16) and deleting a comment (17), and the feeds deleted since a time (46). The
 * field names are those of the app's feeds beans (Feeds, MultiMediaItem, ReqListFeeds, CommentInfo,
 * RspListFeeds, RspListComment, RspPostFeeds, RspSyncFeeds).
 *
 * It also stands in for the photo host (Qiniu cloud storage), which can't be had here: the upload
 * token given at login (qntoken, made by uploadToken), the form upload the Qiniu SDK sends
 * (multipart POST to "/", fields token, file and optionally key, crc32; answered
 * {"key", "hash"}), and the stored photos under the qndns address (GET files/KEY, served by
 * BbqServer from its files).
 *
 * Who may see, delete and comment follows the app's own rules (FeedsDetailActivity,
 * CommentService): a feed or comment may be deleted by its author; else by a parent with the
 * rights (qx 1 or 2) on a baby's feed, by a teacher on a feed of the class, by a master on a class
 * or school feed.
 */
public class FeedsEndpoints {

	/** Feeds per answer of cmdcode 14 (the app's own cache pages by 10 too). */
	public static final int PAGE_SIZE = 10;
	/** Photos in one feed: a plain post, and a gallery post (ispl=1). */
	public static final int MAX_PHOTOS = 9;
	public static final int MAX_GALLERY_PHOTOS = 50;

	/** The photo host's account keys (made up: this host signs and checks its own tokens). */
	static final String ACCESS_KEY = "bbq-standin-ak";
	private static final String SECRET_KEY = "bbq-standin-sk";
	static final String BUCKET = "bbq-photos";
	/** How long an upload token is good for. */
	static final long TOKEN_LIFETIME_S = 24 * 3600;

	public static void register(BbqServer server) {
		server.on(14, true, FeedsEndpoints::list);
		server.on(15, true, FeedsEndpoints::get);
		server.on(11, true, FeedsEndpoints::post);
		server.on(13, true, FeedsEndpoints::delete);
		server.on(20, true, FeedsEndpoints::comments);
		server.on(16, true, FeedsEndpoints::comment);
		server.on(17, true, FeedsEndpoints::deleteComment);
		server.on(46, true, FeedsEndpoints::deletedSince);
	}

	/** Makes the seed's photos, small plain pictures of their colour (once the server listens). */
	static void makeSeedPhotos(BbqServer server) {
		for (Data.Feed f : server.getData().feeds) {
			for (Data.Photo p : f.attachinfo) {
				if (p.color != null && server.getFile(p.url) == null) {
					server.putFile(p.url, png(p.color));
				}
			}
		}
	}

	// ---- what tests may look at ----

	/** The feed, deleted or not, or null. */
	public static Data.Feed feed(BbqServer server, String guid) {
		synchronized (server) {
			return server.getData().feed(guid);
		}
	}

	/** The feeds (not deleted) whose text is this, newest first. */
	public static List<Data.Feed> feedsWithContent(BbqServer server, String content) {
		synchronized (server) {
			List<Data.Feed> list = new ArrayList<Data.Feed>();
			for (Data.Feed f : sorted(server.getData().feeds)) {
				if (f.flag == 0 && content.equals(f.content)) {
					list.add(f);
				}
			}
			return list;
		}
	}

	// ---- the feeds ----

	/**
	 * cmdcode 14, mod=member&ac=dynamic_list. para ReqListFeeds {dtype, type, baobaouid, classuid,
	 * schoolid, dateline, dbdateline, guid}. dtype 1 the babies' feeds (of baobaouid, or with 0 of
	 * all babies of classuid), 2 the class's (classuid), 3 the school's: every feed of schoolid but
	 * the babies' (as the app's cache reads them). Newest first by graphtime; type 0 the first
	 * page, 2 the page after the cursor (dateline = the graphtime of the last feed shown, guid its
	 * guid), 1 the feeds before the cursor. data {dynaarr: [Feeds]}, always with the array.
	 */
	static Reply list(Call call) {
		Long dtype = call.num("dtype");
		Long type = call.num("type");
		if (dtype == null || dtype < 1 || dtype > 3) {
			return Reply.badParam("dtype 不正确");
		}
		if (type == null || type < 0 || type > 2) {
			return Reply.badParam("type 不正确");
		}
		long baby = numOr(call, "baobaouid");
		long classuid = numOr(call, "classuid");
		long schoolid = numOr(call, "schoolid");
		Data data = call.data();
		Data.Account a = call.account();
		boolean allowed = dtype == 1 && baby > 0 ? seesBaby(data, a, baby)
				: dtype == 3 ? seesSchool(data, a, schoolid) : seesClass(data, a, classuid);
		if (!allowed) {
			return Reply.refuse(BbqServer.RES_REFUSED, "没有查看这些动态的权限");
		}
		List<Data.Feed> all = new ArrayList<Data.Feed>();
		for (Data.Feed f : sorted(data.feeds)) {
			boolean in;
			if (dtype == 1) {
				in = f.dtype == 1 && (baby > 0 ? f.baobaouid == baby : f.classuid == classuid);
			} else if (dtype == 2) {
				in = f.dtype == 2 && f.classuid == classuid;
			} else {
				in = f.dtype != 1 && f.schoolid == schoolid;
			}
			if (in && f.flag == 0) {
				all.add(f);
			}
		}
		long dateline = numOr(call, "dateline");
		String guid = call.str("guid") == null ? "" : call.str("guid");
		List<Data.Feed> page = new ArrayList<Data.Feed>();
		if (type == 0 || (dateline == 0 && guid.isEmpty())) {
			page.addAll(all.subList(0, Math.min(PAGE_SIZE, all.size())));
		} else if (type == 2) {
			for (Data.Feed f : all) {
				if (page.size() < PAGE_SIZE && before(dateline, guid, f)) {
					page.add(f);
				}
			}
		} else {
			// the newer ones next to the cursor, so that paging upwards leaves no gap
			for (Data.Feed f : all) {
				if (before(f.graphtime, f.guid, cursorFeed(dateline, guid))) {
					page.add(f);
				}
			}
			page = page.subList(Math.max(0, page.size() - PAGE_SIZE), page.size());
		}
		JsonArray arr = new JsonArray();
		for (Data.Feed f : page) {
			arr.add(feedJson(call.server, f));
		}
		JsonObject out = new JsonObject();
		out.add("dynaarr", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 15, mod=dynamic&ac=appoint. para {guid}. data Feeds; a deleted feed comes with
	 * flag 1 (the app then drops its copy).
	 */
	static Reply get(Call call) {
		String guid = call.str("guid");
		if (guid == null || guid.isEmpty()) {
			return Reply.badParam("缺少 guid");
		}
		Data.Feed f = call.data().feed(guid);
		if (f == null || !sees(call.data(), call.account(), f)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "动态不存在");
		}
		return Reply.ok(feedJson(call.server, f));
	}

	/**
	 * cmdcode 11, mod=bbq&ac=adddynamic (&ispl=1 for a gallery post). para Feeds: dtype and its
	 * target (baobaouid, classuid or schoolid), content, dynatag, graphtime, attachinfo [{url: the
	 * key the photo host gave, graphtime}], localid (the app's task id). The author, the names
	 * and the times are the server's. A post needs text or photos, at most MAX_PHOTOS (a gallery
	 * post MAX_GALLERY_PHOTOS), each one uploaded first; the same task (localid) sent again is
	 * answered with the feed it made. data {guid, dateline}.
	 */
	static Reply post(Call call) {
		Data data = call.data();
		Data.Account a = call.account();
		Long dtype = call.num("dtype");
		if (dtype == null || dtype < 1 || dtype > 3) {
			return Reply.badParam("dtype 不正确");
		}
		long localid = numOr(call, "localid");
		for (Data.Feed f : data.feeds) {
			if (localid != 0 && f.localid == localid && f.creuid == a.uid) {
				return posted(f);
			}
		}
		boolean gallery = "1".equals(call.query.get("ispl"));
		Data.Feed f = new Data.Feed();
		f.dtype = dtype.intValue();
		if (f.dtype == 1) {
			Data.Baby b = data.baby(numOr(call, "baobaouid"));
			if (b == null || !seesBaby(data, a, b.uid)) {
				return Reply.refuse(BbqServer.RES_REFUSED, "请选择要发布到的宝宝");
			}
			f.baobaouid = b.uid;
			f.baobaoname = b.realname;
			f.classuid = b.classid;
		} else if (f.dtype == 2) {
			f.classuid = numOr(call, "classuid");
			if (!seesClass(data, a, f.classuid) || a.groupkey == 1) {
				return Reply.refuse(BbqServer.RES_REFUSED, "没有发布到这个班级的权限");
			}
		} else {
			f.schoolid = numOr(call, "schoolid");
			if (!seesSchool(data, a, f.schoolid) || a.groupkey == 1) {
				return Reply.refuse(BbqServer.RES_REFUSED, "没有发布到幼儿园的权限");
			}
		}
		Data.SchoolClass c = data.schoolClass((int) f.classuid);
		if (c != null) {
			f.classname = c.classname;
			f.schoolid = c.schooluid;
		}
		Data.School s = data.school((int) f.schoolid);
		f.schoolname = s == null ? "" : s.realname;

		f.content = call.str("content") == null ? "" : call.str("content").trim();
		JsonElement photos = call.para.get("attachinfo");
		if (photos != null && photos.isJsonArray()) {
			for (JsonElement e : photos.getAsJsonArray()) {
				JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
				Data.Photo p = new Data.Photo();
				p.url = o.has("url") && !o.get("url").isJsonNull() ? o.get("url").getAsString() : "";
				p.graphtime = o.has("graphtime") ? o.get("graphtime").getAsLong() : 0;
				if (call.server.getFile(p.url) == null) {
					return Reply.refuse(BbqServer.RES_REFUSED, "图片还没有上传");
				}
				f.attachinfo.add(p);
			}
		}
		if (f.content.isEmpty() && f.attachinfo.isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "请输入内容或选择照片");
		}
		int max = gallery ? MAX_GALLERY_PHOTOS : MAX_PHOTOS;
		if (f.attachinfo.size() > max) {
			return Reply.refuse(BbqServer.RES_REFUSED, "一次最多发布" + max + "张照片");
		}
		long now = System.currentTimeMillis() / 1000;
		f.guid = call.server.randomHex(8);
		f.ispl = gallery ? 1 : 0;
		f.localid = localid;
		f.creuid = a.uid;
		f.groupkey = a.groupkey;
		f.gxid = a.gxid;
		f.gxname = a.gxname;
		if (a.groupkey == 1 && f.dtype == 1) {
			Data.Relative r = data.relative(data.baby(f.baobaouid), a.uid);
			f.gxid = r.gxid;
			f.gxname = r.gxname;
		}
		f.dynatag = call.str("dynatag");
		f.isUseOriginal = "true".equals(call.str("isUseOriginal"));
		f.dateline = now;
		long graphtime = numOr(call, "graphtime");
		// the app sends seconds; a time from the future (or in milliseconds) is the posting time
		f.graphtime = graphtime > 0 && graphtime <= now ? graphtime : now;
		data.feeds.add(f);
		return posted(f);
	}

	private static Reply posted(Data.Feed f) {
		JsonObject out = new JsonObject();
		out.addProperty("guid", f.guid);
		out.addProperty("dateline", f.dateline);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 13, mod=bbq&ac=deletedynamic. para {guid}. Deletes the feed for whom the app's rules
	 * allow (see the class comment); it stays known with flag 1 for cmdcode 15 and 46. data {}.
	 */
	static Reply delete(Call call) {
		String guid = call.str("guid");
		if (guid == null || guid.isEmpty()) {
			return Reply.badParam("缺少 guid");
		}
		Data data = call.data();
		Data.Feed f = data.feed(guid);
		if (f == null || !sees(data, call.account(), f)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "动态不存在");
		}
		if (f.flag == 0) {
			if (!mayDelete(data, call.account(), f, f.creuid)) {
				return Reply.refuse(BbqServer.RES_REFUSED, "没有删除这条动态的权限");
			}
			f.flag = 1;
			f.deltime = System.currentTimeMillis() / 1000;
		}
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 46, mod=member&ac=dynamic_del_list. para ReqListFeeds {baobaouid, classuid,
	 * schoolid, dateline: the last sync, in seconds (or milliseconds: the app's first time)}. data
	 * {dynaarr1, dynaarr2, dynaarr3: [{guid}] the baby's, class's and school's feeds deleted since,
	 * synctime: now}.
	 */
	static Reply deletedSince(Call call) {
		long since = numOr(call, "dateline");
		if (since > 100000000000L) {
			since /= 1000;
		}
		long[] ids = { numOr(call, "baobaouid"), numOr(call, "classuid"), numOr(call, "schoolid") };
		JsonObject out = new JsonObject();
		for (int dtype = 1; dtype <= 3; dtype++) {
			JsonArray arr = new JsonArray();
			for (Data.Feed f : call.data().feeds) {
				long id = dtype == 1 ? f.baobaouid : dtype == 2 ? f.classuid : f.schoolid;
				if (f.dtype == dtype && f.flag == 1 && f.deltime >= since && id == ids[dtype - 1]
						&& ids[dtype - 1] > 0) {
					JsonObject o = new JsonObject();
					o.addProperty("guid", f.guid);
					arr.add(o);
				}
			}
			out.add("dynaarr" + dtype, arr);
		}
		out.addProperty("synctime", System.currentTimeMillis() / 1000);
		return Reply.ok(out);
	}

	// ---- the comments ----

	/**
	 * cmdcode 20, mod=bbq&ac=getdynamiccomment. para CommentInfo {guid}. data {commentarr:
	 * [CommentInfo]}, newest first, the deleted ones left out.
	 */
	static Reply comments(Call call) {
		String guid = call.str("guid");
		if (guid == null || guid.isEmpty()) {
			return Reply.badParam("缺少 guid");
		}
		Data.Feed f = call.data().feed(guid);
		if (f == null || !sees(call.data(), call.account(), f)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "动态不存在");
		}
		JsonObject out = new JsonObject();
		out.add("commentarr", commentsJson(call.data(), f));
		return Reply.ok(out);
	}

	/**
	 * cmdcode 16, mod=comment&ac=comment_up. para CommentInfo {guid: the feed, content, and for a
	 * reply isreplay 1, cguid: the comment replied to, reuid, regxname: the name shown for its
	 * author; groupkey and the names the app stamps (gxid, gxname, baobaoname)}. An empty text, or
	 * a feed or comment that is gone, is refused. A comment on someone else's feed becomes a notice
	 * to the feed's author (tstype 1, cmdcode 32). data CommentInfo: the comment as stored, with
	 * its new cguid, dateline, uid, nickname, fbztx, renickname.
	 */
	static Reply comment(Call call) {
		String guid = call.str("guid");
		String content = call.str("content");
		if (guid == null || guid.isEmpty() || content == null) {
			return Reply.badParam("缺少 guid 或 content");
		}
		if (content.trim().isEmpty()) {
			return Reply.refuse(BbqServer.RES_REFUSED, "评论内容不能为空");
		}
		Data data = call.data();
		Data.Account a = call.account();
		Data.Feed f = data.feed(guid);
		if (f == null || f.flag == 1 || !sees(data, a, f)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "动态已删除");
		}
		Data.Comment c = new Data.Comment();
		if (numOr(call, "isreplay") == 1) {
			Data.Comment to = f.comment(call.str("cguid"));
			if (to == null || to.flag == 1) {
				return Reply.refuse(BbqServer.RES_REFUSED, "回复的评论已删除");
			}
			c.isreplay = 1;
			c.reuid = to.uid;
			c.regxname = call.str("regxname");
		}
		c.cguid = call.server.randomHex(8);
		c.guid = f.guid;
		c.dateline = System.currentTimeMillis() / 1000;
		c.uid = a.uid;
		c.content = content;
		c.groupkey = a.groupkey;
		c.gxid = a.gxid;
		c.gxname = a.gxname;
		if (a.groupkey == 1) {
			c.gxid = (int) numOr(call, "gxid");
			c.gxname = call.str("gxname");
			c.baobaoname = call.str("baobaoname");
		}
		f.comments.add(c);
		if (f.creuid != a.uid) {
			Data.Notice n = new Data.Notice();
			for (Data.Notice old : data.notices) {
				n.id = Math.max(n.id, old.id);
			}
			n.id++;
			n.ruid = f.creuid;
			n.tstype = 1;
			n.omode = 1;
			n.url = f.guid;
			n.srcuid = a.uid;
			n.nickname = a.nickname;
			n.avatar = a.avartar;
			n.content = "评论了你的动态：" + content;
			n.dateline = c.dateline;
			data.notices.add(n);
		}
		return Reply.ok(commentJson(data, c));
	}

	/**
	 * cmdcode 17, mod=comment&ac=comment_del. para {cguid}. Deletes the comment for whom the app's
	 * rules allow (see the class comment); it then shows no more. data {}.
	 */
	static Reply deleteComment(Call call) {
		String cguid = call.str("cguid");
		if (cguid == null || cguid.isEmpty()) {
			return Reply.badParam("缺少 cguid");
		}
		Data data = call.data();
		for (Data.Feed f : data.feeds) {
			Data.Comment c = f.comment(cguid);
			if (c != null && sees(data, call.account(), f)) {
				if (c.flag == 0 && !mayDelete(data, call.account(), f, c.uid)) {
					return Reply.refuse(BbqServer.RES_REFUSED, "没有删除这条评论的权限");
				}
				c.flag = 1;
				return Reply.ok(new JsonObject());
			}
		}
		return Reply.refuse(BbqServer.RES_REFUSED, "评论不存在");
	}

	// ---- rules ----

	/** The author; else a parent with rights on a baby's feed, a teacher on the class's, a master on a class or school feed. */
	static boolean mayDelete(Data data, Data.Account a, Data.Feed f, long author) {
		if (author == a.uid) {
			return true;
		}
		if (a.groupkey == 1) {
			Data.Baby b = data.baby(f.baobaouid);
			Data.Relative r = b == null ? null : data.relative(b, a.uid);
			return f.dtype == 1 && r != null && (r.qx == 1 || r.qx == 2);
		}
		if (a.groupkey == 2) {
			return f.dtype == 2 && a.classids.contains((int) f.classuid);
		}
		return a.groupkey == 3 && (f.dtype == 2 || f.dtype == 3) && f.schoolid == a.schooluid;
	}

	static boolean sees(Data data, Data.Account a, Data.Feed f) {
		return f.dtype == 1 ? seesBaby(data, a, f.baobaouid)
				: f.dtype == 2 ? seesClass(data, a, f.classuid) : seesSchool(data, a, f.schoolid);
	}

	private static boolean seesBaby(Data data, Data.Account a, long uid) {
		for (Data.Baby b : data.babiesOf(a)) {
			if (b.uid == uid) {
				return true;
			}
		}
		return false;
	}

	private static boolean seesClass(Data data, Data.Account a, long classid) {
		for (Data.SchoolClass c : data.classesOf(a)) {
			if (c.classid == classid) {
				return true;
			}
		}
		return false;
	}

	private static boolean seesSchool(Data data, Data.Account a, long schoolid) {
		for (Data.School s : data.schoolsOf(a)) {
			if (s.uid == schoolid) {
				return true;
			}
		}
		return false;
	}

	// ---- answers ----

	/** Newest first: by graphtime, then by guid, the order the paging cursor follows. */
	static List<Data.Feed> sorted(List<Data.Feed> feeds) {
		List<Data.Feed> list = new ArrayList<Data.Feed>(feeds);
		list.sort((x, y) -> before(x.graphtime, x.guid, y) ? -1 : before(y.graphtime, y.guid, x) ? 1 : 0);
		return list;
	}

	/** True when f comes after the feed at (graphtime, guid) in the newest-first order. */
	private static boolean before(long graphtime, String guid, Data.Feed f) {
		return f.graphtime < graphtime || (f.graphtime == graphtime && f.guid.compareTo(guid) < 0);
	}

	private static Data.Feed cursorFeed(long graphtime, String guid) {
		Data.Feed f = new Data.Feed();
		f.graphtime = graphtime;
		f.guid = guid;
		return f;
	}

	/** A feed as the app's Feeds, with its comments (reply, newest first) and gifts. */
	static JsonObject feedJson(BbqServer server, Data.Feed f) {
		Data data = server.getData();
		Data.Account author = data.accountByUid(f.creuid);
		JsonObject o = new JsonObject();
		o.addProperty("guid", f.guid);
		o.addProperty("dtype", f.dtype);
		o.addProperty("flag", f.flag);
		o.addProperty("dateline", f.dateline);
		o.addProperty("updatetime", f.dateline);
		o.addProperty("graphtime", f.graphtime);
		o.addProperty("creuid", f.creuid);
		o.addProperty("crenickname", author == null ? "" : author.nickname);
		o.addProperty("fbztx", author == null || author.avartar == null ? "" : author.avartar);
		o.addProperty("groupkey", f.groupkey);
		o.addProperty("gxid", f.gxid);
		o.addProperty("gxname", f.gxname == null ? "" : f.gxname);
		o.addProperty("baobaouid", f.baobaouid);
		o.addProperty("baobaoname", f.baobaoname == null ? "" : f.baobaoname);
		o.addProperty("classuid", f.classuid);
		o.addProperty("classname", f.classname == null ? "" : f.classname);
		o.addProperty("schoolid", f.schoolid);
		o.addProperty("schoolname", f.schoolname == null ? "" : f.schoolname);
		o.addProperty("content", f.content == null ? "" : f.content);
		if (f.dynatag != null && !f.dynatag.isEmpty()) {
			o.addProperty("dynatag", f.dynatag);
		}
		o.addProperty("ispajs", f.ispajs);
		o.addProperty("ispl", f.ispl);
		o.addProperty("isUseOriginal", f.isUseOriginal);
		JsonArray photos = new JsonArray();
		for (Data.Photo p : f.attachinfo) {
			JsonObject po = new JsonObject();
			po.addProperty("url", p.url);
			po.addProperty("graphtime", p.graphtime);
			photos.add(po);
		}
		o.add("attachinfo", photos);
		JsonArray reply = commentsJson(data, f);
		o.addProperty("commentcount", reply.size());
		o.add("reply", reply);
		o.add("giftdata", GiftEndpoints.feedGiftsJson(server, f.guid));
		return o;
	}

	private static JsonArray commentsJson(Data data, Data.Feed f) {
		JsonArray arr = new JsonArray();
		for (int i = f.comments.size() - 1; i >= 0; i--) {
			if (f.comments.get(i).flag == 0) {
				arr.add(commentJson(data, f.comments.get(i)));
			}
		}
		return arr;
	}

	static JsonObject commentJson(Data data, Data.Comment c) {
		Data.Account author = data.accountByUid(c.uid);
		Data.Account to = c.isreplay == 1 ? data.accountByUid(c.reuid) : null;
		JsonObject o = new JsonObject();
		o.addProperty("cguid", c.cguid);
		o.addProperty("guid", c.guid);
		o.addProperty("dateline", c.dateline);
		o.addProperty("uid", c.uid);
		o.addProperty("nickname", author == null ? "" : author.nickname);
		o.addProperty("fbztx", author == null || author.avartar == null ? "" : author.avartar);
		o.addProperty("isreplay", c.isreplay);
		o.addProperty("reuid", c.reuid);
		o.addProperty("renickname", to == null ? "" : to.nickname);
		o.addProperty("regxname", c.regxname == null ? "" : c.regxname);
		o.addProperty("content", c.content);
		o.addProperty("groupkey", c.groupkey);
		o.addProperty("gxid", c.gxid);
		o.addProperty("gxname", c.gxname == null ? "" : c.gxname);
		o.addProperty("baobaoname", c.baobaoname == null ? "" : c.baobaoname);
		o.addProperty("flag", c.flag);
		return o;
	}

	private static long numOr(Call call, String name) {
		Long n = call.num(name);
		return n == null ? 0 : n;
	}

	// ---- the photo host (Qiniu) ----

	/**
	 * An upload token as Qiniu makes them: ACCESS_KEY:SIGN:POLICY, POLICY the URL-safe base64 of
	 * {"scope", "deadline"} and SIGN that of its HMAC-SHA1 with the secret key. It is checked by
	 * its signature, so it stays good when the server restarts.
	 */
	public static String uploadToken() {
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", BUCKET);
		policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_S);
		String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
	}

	/** Null when the token is good, else why not. */
	static String checkToken(String token) {
		String[] parts = token == null ? new String[0] : token.split(":");
		if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
			return "bad token";
		}
		try {
			JsonObject policy = JsonParser.parseString(new String(
					Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
			if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
				return "expired token";
			}
		} catch (RuntimeException e) {
			return "bad token";
		}
		return null;
	}

	/**
	 * The form upload: a multipart POST to "/" with the fields token, file, and optionally key
	 * and crc32 (of the file). The file is kept under key, or else under its SHA-1, and served at
	 * files/KEY. Answers 200 {"key", "hash"}, or as Qiniu does 401 for a bad token, 400 for a
	 * missing file, 406 for a crc32 that does not match, each {"error"}.
	 */
	static void upload(BbqServer server, HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		Map<String, byte[]> fields = BbqServer.multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		int status = 200;
		JsonObject out = new JsonObject();
		String tokenError = checkToken(text(fields.get("token")));
		byte[] file = fields.get("file");
		if (tokenError != null) {
			status = 401;
			out.addProperty("error", tokenError);
		} else if (file == null || file.length == 0) {
			status = 400;
			out.addProperty("error", "file is empty");
		} else if (fields.containsKey("crc32") && !text(fields.get("crc32")).equals(crc32(file))) {
			status = 406;
			out.addProperty("error", "crc32 not match");
		} else {
			String hash = sha1(file);
			String key = fields.containsKey("key") ? text(fields.get("key")) : hash;
			server.putFile(key, file);
			out.addProperty("key", key);
			out.addProperty("hash", hash);
		}
		byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.getResponseHeaders().set("X-Reqid", server.randomHex(8));
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private static String text(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
	}

	private static String crc32(byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(b);
		return String.valueOf(crc.getValue());
	}

	private static String sha1(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	/** A small PNG of one colour (RRGGBB), for the seed's photos and its gift and goods images. */
	static byte[] png(String rrggbb) {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode("#" + rrggbb).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
