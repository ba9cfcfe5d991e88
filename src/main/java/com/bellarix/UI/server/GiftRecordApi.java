/*
 * Four thin wrappers for the gift-exchange and points-history endpoints. Each one serializes its
 * send package with RequestHelper.gson, POSTs it under a fixed mod/ac/cmdcode query, and hands the
 * decoded reply and error unchanged to the callback. Nothing is cached and no state is shared, so
 * the calls can be made in any order.
 */
package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoSendPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeSendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.GiftJifenHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftJifenHistorySendPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;

/**
 * Each callback is called directly with no null check, so a null callback fails when the reply
 * arrives.
 */
public class GiftRecordApi {
	public static void getGiftChangeInfo(GiftChangeGetInfoSendPackage sendPackage,
			final ResponseCallback<GiftChangeGetInfoRecvPackage> callback) {

		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=giftlist&cmdcode=48",
				GiftChangeGetInfoRecvPackage.class, new GsonRequest.ResponseListener<GiftChangeGetInfoRecvPackage>() {
					@Override
					public void onResult(GiftChangeGetInfoRecvPackage r, ServerError2 e) {
						callback.onResponse(r, e);
					}
				}, RequestHelper.gson.toJson(sendPackage));
	}

	/**
	 * The exchange returns GiftCommonRecvData, the same general result type that
	 * GiftApi.updateOrder uses.
	 */
	public static void exchangeGiftRecords(GiftChangeSendPackage sendPackage, final ResponseCallback<GiftCommonRecvData> callback) {

		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=gift_exchangerecord&cmdcode=49",
				GiftCommonRecvData.class, new GsonRequest.ResponseListener<GiftCommonRecvData>() {
					@Override
					public void onResult(GiftCommonRecvData r, ServerError2 e) {

						callback.onResponse(r, e);
					}
				}, RequestHelper.gson.toJson(sendPackage));
	}

	/**
	 * The jifen and ledou histories follow the same pattern, each with its own send and receive
	 * package and cmdcode 58 or 59.
	 */
	public static void getJifenHistory(GiftJifenHistorySendPackage sendPackage,
			final ResponseCallback<GiftJifenHistoryRecvPackage> callback) {

		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=jifen_history&cmdcode=58",
				GiftJifenHistoryRecvPackage.class, new GsonRequest.ResponseListener<GiftJifenHistoryRecvPackage>() {
					@Override
					public void onResult(GiftJifenHistoryRecvPackage r, ServerError2 e) {
						callback.onResponse(r, e);
					}
				}, RequestHelper.gson.toJson(sendPackage));
	}

	public static void getLedouHistory(GiftLedouHistorySendPackage sendPackage,
			final ResponseCallback<GiftLedouHistoryRecvPackage> callback) {

		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=ledou_history&cmdcode=59",
				GiftLedouHistoryRecvPackage.class, new GsonRequest.ResponseListener<GiftLedouHistoryRecvPackage>() {
					@Override
					public void onResult(GiftLedouHistoryRecvPackage r, ServerError2 e) {

						callback.onResponse(r, e);
					}
				}, RequestHelper.gson.toJson(sendPackage));
	}
}
