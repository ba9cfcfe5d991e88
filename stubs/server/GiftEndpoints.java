package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The gift and points calls of the bbq.php stand-in (see BbqServer): the gift catalogue, sending
 * gifts to a feed with beans (乐豆), the gifts received, the goods that points (积分) buy and their
 * exchange, the bean and points histories, and the help entries. Field names are those of the
 * app's gift beans (server.bean.gift: GiftInfo, ReqSendGift, GiftSendDetail, GiftRecvDetail,
 * GiftRecvInfo, GiftChangeGetInfoRecvPackage, GiftChangeSendPackage, Gift*HistoryRecvPackage,
 * HelpRecvPackage).
 *
 * Beans and points are held here (Data.wallet); nothing here sells them: there is no payment.
 * The gifts of a feed are Data.giftsSent, keyed by the feed's guid; the feeds calls show them
 * through feedGiftsJson.
 */
public class GiftEndpoints {

	public static void register(BbqServer server) {
		server.on(23, true, GiftEndpoints::giftList);
		server.on(18, true, GiftEndpoints::sendGift);
		server.on(54, true, GiftEndpoints::receiveCount);
		server.on(53, true, GiftEndpoints::receiveDetail);
		server.on(48, true, GiftEndpoints::goodsList);
		server.on(49, true, GiftEndpoints::exchange);
		server.on(58, true, GiftEndpoints::jifenHistory);
		server.on(59, true, GiftEndpoints::ledouHistory);
		server.on(42, false, GiftEndpoints::help);
	}

	/** The colours of the gift and goods images, one per item in turn. */
	private static final String[] IMAGE_COLORS = { "E53935", "FB8C00", "FDD835", "43A047", "00ACC1",
			"1E88E5", "8E24AA", "6D4C41" };

	/**
	 * Makes the seed's gift and goods images (imgurl "files/NAME"), small plain pictures of one
	 * colour each (once the server listens), as FeedsEndpoints.makeSeedPhotos does the photos.
	 */
	static void makeSeedImages(BbqServer server) {
		List<String> paths = new ArrayList<String>();
		for (Data.Gift g : server.getData().gifts) {
			paths.add(g.imgurl);
		}
		for (Data.Goods g : server.getData().goods) {
			paths.add(g.imgurl);
		}
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			if (path != null && path.startsWith("files/") && server.getFile(path.substring(6)) == null) {
				server.putFile(path.substring(6), FeedsEndpoints.png(IMAGE_COLORS[i % IMAGE_COLORS.length]));
			}
		}
	}

	/**
	 * The gifts sent to a feed as the app's Feeds.giftdata (GiftRecvDetail: guid, uid, nickname,
	 * fbztx, giftid, imgurl, giftcount), newest first; an empty array when it has none. For the
	 * feeds calls (cmdcode 14 and 15). Feeds.countByGift is left out: the app fills it itself from
	 * giftdata (GiftTotalContainerLayout).
	 */
	public static JsonArray feedGiftsJson(BbqServer server, String guid) {
		Data data = server.getData();
		JsonArray arr = new JsonArray();
		List<Data.GiftSent> all = data.giftsSent;
		for (int i = all.size() - 1; i >= 0; i--) {
			Data.GiftSent g = all.get(i);
			if (g.guid.equals(guid)) {
				arr.add(recvDetailJson(server, g));
			}
		}
		return arr;
	}

	/** cmdcode 23, mod=gift&ac=giftinfo. para {gifttype}; data {giftdata: [GiftInfo]}. */
	static Reply giftList(Call call) {
		Long type = call.num("gifttype");
		JsonArray arr = new JsonArray();
		for (Data.Gift g : call.data().gifts) {
			if (type == null || g.gifttype == type) {
				arr.add(giftJson(call.server, g));
			}
		}
		JsonObject out = new JsonObject();
		out.add("giftdata", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 18, mod=member&ac=zengsong_virtualgifts. para ReqSendGift {guid, giftdata:
	 * [{giftid, giftcount}], ...}. Takes the price of every gift from the sender's beans and adds
	 * the gifts to the feed, for the feed's author; when the beans do not suffice nothing is sent
	 * (res 4). data {}.
	 */
	static Reply sendGift(Call call) {
		String guid = call.str("guid");
		JsonElement list = call.para.get("giftdata");
		if (guid == null || guid.isEmpty() || list == null || !list.isJsonArray()
				|| list.getAsJsonArray().size() == 0) {
			return Reply.badParam("缺少 guid 或 giftdata");
		}
		Data data = call.data();
		Data.Feed feed = data.feed(guid);
		if (feed == null || feed.flag != 0 || !FeedsEndpoints.sees(data, call.account(), feed)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "该动态不存在或已删除");
		}
		List<Data.GiftSent> sent = new ArrayList<Data.GiftSent>();
		long cost = 0;
		long now = System.currentTimeMillis() / 1000;
		for (JsonElement e : list.getAsJsonArray()) {
			if (!e.isJsonObject() || !e.getAsJsonObject().has("giftid")
					|| !e.getAsJsonObject().has("giftcount")) {
				return Reply.badParam("giftdata 缺少 giftid 或 giftcount");
			}
			JsonObject o = e.getAsJsonObject();
			Data.Gift gift;
			int count;
			try {
				gift = data.gift(o.get("giftid").getAsInt());
				count = o.get("giftcount").getAsInt();
			} catch (RuntimeException ex) {
				return Reply.badParam("giftid 或 giftcount 不是数字");
			}
			if (gift == null) {
				return Reply.refuse(BbqServer.RES_REFUSED, "没有这个礼物");
			}
			if (count <= 0) {
				return Reply.refuse(BbqServer.RES_REFUSED, "请输入正确的赠送数量");
			}
			cost += (long) gift.ldcount * count;
			Data.GiftSent g = new Data.GiftSent();
			g.guid = guid;
			g.uid = call.session.uid;
			g.touid = feed.creuid;
			g.giftid = gift.id;
			g.giftcount = count;
			g.dateline = now;
			sent.add(g);
		}
		Data.Wallet wallet = data.wallet(call.session.uid);
		if (cost > wallet.ledou) {
			return Reply.refuse(BbqServer.RES_REFUSED, "乐豆不足");
		}
		if (cost > 0) {
			wallet.ledou -= cost;
			data.ledouHistory.add(change(call.session.uid, (int) -cost, now));
		}
		data.giftsSent.addAll(sent);
		return Reply.ok(new JsonObject());
	}

	/**
	 * cmdcode 54, mod=member&ac=huizong_personalgift. No para. The gifts the caller received on
	 * their feeds, one row per gift with the count summed: data {giftdata: [GiftRecvInfo]}.
	 */
	static Reply receiveCount(Call call) {
		Data data = call.data();
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (Data.GiftSent g : data.giftsSent) {
			if (g.touid == call.session.uid) {
				Integer c = counts.get(g.giftid);
				counts.put(g.giftid, (c == null ? 0 : c) + g.giftcount);
			}
		}
		JsonArray arr = new JsonArray();
		for (Data.Gift gift : data.gifts) {
			Integer c = counts.get(gift.id);
			if (c != null) {
				JsonObject o = new JsonObject();
				o.addProperty("giftid", gift.id);
				o.addProperty("imgurl", imageUrl(call.server, gift));
				o.addProperty("giftname", gift.giftname);
				o.addProperty("giftcount", c);
				arr.add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.add("giftdata", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 53, mod=gift&ac=teachergift. para {giftid}. Who sent the caller this gift, and how
	 * many each time, newest first: data {giftdata: [GiftRecvDetail]}.
	 */
	static Reply receiveDetail(Call call) {
		Long giftid = call.num("giftid");
		if (giftid == null) {
			return Reply.badParam("缺少 giftid");
		}
		List<Data.GiftSent> all = call.data().giftsSent;
		JsonArray arr = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			Data.GiftSent g = all.get(i);
			if (g.touid == call.session.uid && g.giftid == giftid) {
				arr.add(recvDetailJson(call.server, g));
			}
		}
		JsonObject out = new JsonObject();
		out.add("giftdata", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 48, mod=member&ac=giftlist. The caller's points and the goods they buy:
	 * data {jifen, giftdata: [{id, imgurl, giftname, jifen}]}.
	 */
	static Reply goodsList(Call call) {
		Data data = call.data();
		JsonArray arr = new JsonArray();
		for (Data.Goods g : data.goods) {
			JsonObject o = new JsonObject();
			o.addProperty("id", g.id);
			o.addProperty("imgurl", call.server.getBaseUrl() + g.imgurl);
			o.addProperty("giftname", g.giftname);
			o.addProperty("jifen", g.jifen);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.addProperty("jifen", data.wallet(call.session.uid).jifen);
		out.add("giftdata", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 49, mod=member&ac=gift_exchangerecord. para {giftid} (one of the goods). Takes its
	 * points and records the exchange; too few points are refused (res 4). data {}.
	 */
	static Reply exchange(Call call) {
		Long giftid = call.num("giftid");
		if (giftid == null) {
			return Reply.badParam("缺少 giftid");
		}
		Data data = call.data();
		Data.Goods goods = data.goods(giftid.intValue());
		if (goods == null) {
			return Reply.refuse(BbqServer.RES_REFUSED, "没有这个商品");
		}
		Data.Wallet wallet = data.wallet(call.session.uid);
		if (goods.jifen > wallet.jifen) {
			return Reply.refuse(BbqServer.RES_REFUSED, "积分不足");
		}
		long now = System.currentTimeMillis() / 1000;
		wallet.jifen -= goods.jifen;
		data.jifenHistory.add(change(call.session.uid, -goods.jifen, now));
		Data.Exchange x = new Data.Exchange();
		x.uid = call.session.uid;
		x.goodsid = goods.id;
		x.jifen = goods.jifen;
		x.dateline = now;
		data.exchanges.add(x);
		return Reply.ok(new JsonObject());
	}

	/** cmdcode 58, mod=member&ac=jifen_history. data {arr: [{jifen, dateline}]}, newest first. */
	static Reply jifenHistory(Call call) {
		return Reply.ok(history(call.data().jifenHistory, call.session.uid, "jifen"));
	}

	/** cmdcode 59, mod=member&ac=ledou_history. data {arr: [{ledou, dateline}]}, newest first. */
	static Reply ledouHistory(Call call) {
		return Reply.ok(history(call.data().ledouHistory, call.session.uid, "ledou"));
	}

	/** cmdcode 42, mod=help&ac=modhelp. data {helpdata: [{title, content}]}. */
	static Reply help(Call call) {
		JsonArray arr = new JsonArray();
		for (Data.HelpEntry h : call.data().help) {
			JsonObject o = new JsonObject();
			o.addProperty("title", h.title);
			o.addProperty("content", h.content);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("helpdata", arr);
		return Reply.ok(out);
	}

	private static JsonObject history(List<Data.Change> changes, long uid, String field) {
		JsonArray arr = new JsonArray();
		for (int i = changes.size() - 1; i >= 0; i--) {
			Data.Change c = changes.get(i);
			if (c.uid == uid) {
				JsonObject o = new JsonObject();
				o.addProperty(field, c.amount);
				o.addProperty("dateline", c.dateline);
				arr.add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.add("arr", arr);
		return out;
	}

	private static Data.Change change(long uid, int amount, long dateline) {
		Data.Change c = new Data.Change();
		c.uid = uid;
		c.amount = amount;
		c.dateline = dateline;
		return c;
	}

	private static JsonObject giftJson(BbqServer server, Data.Gift g) {
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("imgurl", imageUrl(server, g));
		o.addProperty("giftname", g.giftname);
		o.addProperty("ldcount", g.ldcount);
		return o;
	}

	private static JsonObject recvDetailJson(BbqServer server, Data.GiftSent g) {
		Data data = server.getData();
		Data.Account sender = data.accountByUid(g.uid);
		Data.Gift gift = data.gift(g.giftid);
		JsonObject o = new JsonObject();
		o.addProperty("guid", g.guid);
		o.addProperty("uid", g.uid);
		o.addProperty("nickname", sender == null ? "" : sender.nickname);
		o.addProperty("fbztx", sender == null || sender.avartar == null ? "" : sender.avartar);
		o.addProperty("giftid", g.giftid);
		o.addProperty("imgurl", gift == null ? "" : imageUrl(server, gift));
		o.addProperty("giftcount", g.giftcount);
		return o;
	}

	/** The seed holds image paths; they are answered on this server's address. */
	private static String imageUrl(BbqServer server, Data.Gift g) {
		return server.getBaseUrl() + g.imgurl;
	}
}
