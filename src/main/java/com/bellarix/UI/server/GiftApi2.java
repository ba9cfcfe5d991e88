package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.OrderSendPackage;

public class GiftApi2 {

	public static void updateOrder(final OrderSendPackage osp,
			final ResponseCallback<GiftCommonRecvData> callback) {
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
