/*
 * Wraps the gift endpoints. Each method POSTs a body through RequestHelper and passes the decoded
 * reply and error to the callback. loadGiftList also keeps the last successfully loaded gift list
 * in a static field that getGiftImageUrl searches, so image lookups return an empty string until
 * that list has loaded. sendGift fills in the current group's names on the request. After a
 * successful send it prepends the gift to the locally cached feed named by request.guid and
 * announces it with FeedsAddedEvent.
 */
package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.FeedsAddedEvent;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.FamilyPaySendPackage;
import com.bellarix.UI.server.bean.gift.FamilyRecvPackage;
import com.bellarix.UI.server.bean.gift.FamilySendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.server.bean.gift.OrderSendPackage;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.bellarix.UI.server.bean.gift.RspListGift;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveCount;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveDetail;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ClassData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * Each callback here is called without a null check, so callers must always pass one.
 */
public class GiftApi {
	// 缓存礼物列表，用于查找礼物图片
	private static ArrayList<GiftInfo> giftList;

	public static void getFamilyPackage(FamilySendPackage sendPackage, final ResponseCallback<FamilyRecvPackage> callback) {
		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=paternitypackage&cmdcode=21", FamilyRecvPackage.class, new GsonRequest.ResponseListener<FamilyRecvPackage>() {
			@Override
			public void onResult(FamilyRecvPackage r, ServerError2 e) {
				callback.onResponse(r, e);
			}
		}, RequestHelper.gson.toJson(sendPackage));
	}

	public static void payFamilyGift(FamilyPaySendPackage sendPackage, final ResponseCallback<JSONObject> callback) {
		// 1 is Volley's Method.POST value. The reply type requested is org.json's JSONObject, not
		// the Gson JsonObject used elsewhere in this class.
		RequestHelper.requestWithMethod(1, "mod=gift&ac=ktqzb&cmdcode=22", JSONObject.class, new GsonRequest.ResponseListener<JSONObject>() {
			@Override
			public void onResult(JSONObject r, ServerError2 e) {
				callback.onResponse(r, e);
			}
		}, RequestHelper.gson.toJson(sendPackage));
	}

	public static void getGiftReceiveCount(final ResponseCallback<RspListGiftReceiveCount> callback) {
		// Sends a null body, unlike the other calls here.
		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=huizong_personalgift&cmdcode=54", RspListGiftReceiveCount.class, new GsonRequest.ResponseListener<RspListGiftReceiveCount>() {
			@Override
			public void onResult(RspListGiftReceiveCount r, ServerError2 e) {
				callback.onResponse(r, e);
			}
		}, null);
	}

	// 获取礼物详情
	public static void getGiftReceiveDetail(int giftid, final ResponseCallback<RspListGiftReceiveDetail> callback) {
		JsonObject req = new JsonObject();
		req.addProperty("giftid", giftid);
		RequestHelper.requestWithMethod(Method.POST, "mod=gift&ac=teachergift&cmdcode=53", RspListGiftReceiveDetail.class, new GsonRequest.ResponseListener<RspListGiftReceiveDetail>() {
			@Override
			public void onResult(RspListGiftReceiveDetail r, ServerError2 e) {
				callback.onResponse(r, e);
			}
		}, req.toString());
	}

	// 获取礼物列表
	public static void loadGiftList(final ResponseCallback<RspListGift> callback) {
		JsonObject req = new JsonObject();
		// gifttype is always 1 in this request.
		req.addProperty("gifttype", 1);
		RequestHelper.requestWithMethod(Method.POST, "mod=gift&ac=giftinfo&cmdcode=23", RspListGift.class, new GsonRequest.ResponseListener<RspListGift>() {
			@Override
			public void onResult(RspListGift r, ServerError2 e) {
				// The callback runs before giftList is replaced, so code inside it still sees the
				// previous list. A failed or null reply keeps the old list.
				callback.onResponse(r, e);
				if (e == null && r != null) {
					giftList = r.giftdata;
				}
			}
		}, req.toString());
	}

	public static void sendGift(final ReqSendGift request, final ResponseCallback<JsonObject> callback) {
		// Uses the same group stamping as FeedsApi.saveFeedsWithGroup: group 1 baby names, 2 class
		// name, 3 first school's name.
		if (UserSession.getGroupKey() == 1) {
			request.groupkey = 1;
			BaobaoData baby = UserSession.getCurrentBaby();
			if (baby != null) {
				request.baobaoname = baby.realname;
				request.gxname = baby.gxname;
				request.gxid = baby.gxid;
			}
		} else if (UserSession.getGroupKey() == 2) {
			request.groupkey = 2;
			ClassData curClass = UserSession.getCurrentClass();
			if (curClass != null) {
				request.classname = curClass.classname;
			}
		} else if (UserSession.getGroupKey() == 3) {
			request.groupkey = 3;
			if (UserSession.session != null && UserSession.session.schooldata != null && UserSession.session.schooldata.length > 0) {
				request.schoolname = UserSession.session.schooldata[0].realname;
			}
		}
		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=zengsong_virtualgifts&cmdcode=18", JsonObject.class, new GsonRequest.ResponseListener<JsonObject>() {
			@Override
			public void onResult(JsonObject object, ServerError2 e) {
				callback.onResponse(object, e);
				// Only a successful send tied to a feed (non-empty guid) touches the cache, and
				// only when that feed is already stored locally.
				if (e == null && !TextUtils.isEmpty(request.guid)) {
					GiftRecvDetail gift = new GiftRecvDetail(request);
					// Goes on only if the detail built from the request has the same guid.
					if (request.guid.equals(gift.guid)) {
						Feeds feeds = FeedsApi.getFeeds(request.guid);
						if (feeds != null) {
							if (feeds.giftdata == null) {
								feeds.giftdata = new ArrayList<GiftRecvDetail>();
							}
							// Index 0 puts the newest gift first.
							feeds.giftdata.add(0, gift);
							LocalDatabase.getInstance().saveFeed(feeds.genFeedsBean(), true);
							EventBus.getDefault().post(new FeedsAddedEvent(new GiftRecvDetail(request)));
						}
					}
				}
			}
		}, RequestHelper.gson.toJson(request));
	}

	/**
	 * Linear search that returns the first matching imgurl, or an empty string when no list is
	 * loaded or no id matches.
	 */
	public static String getGiftImageUrl(int giftid) {
		if (giftList != null) {
			for (GiftInfo info : giftList) {
				if (info.id == giftid) {
					return info.imgurl;
				}
			}
		}
		return "";
	}

	public static void updateOrder(final OrderSendPackage osp,
			final ResponseCallback<GiftCommonRecvData> callback) {
		// The order update result is passed straight through, with no caching.
		RequestHelper.requestWithMethod(
				Method.POST, "mod=gift&ac=updateorder&cmdcode=28",
				GiftCommonRecvData.class,
				new GsonRequest.ResponseListener<GiftCommonRecvData>() {

					@Override
					public void onResult(GiftCommonRecvData result,
							ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(osp));
	}
}
