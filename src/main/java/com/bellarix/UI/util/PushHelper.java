package com.bellarix.UI.util;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * XG push registration. The token that the registration yields reaches the app's push receiver
 * (CustomPushReceiver.onRegisterResult), which hands it to the server.
 */
public class PushHelper {

	private static final String TAG = "PushHelper";

	/** Registers this device for push under the account's alias (its username). */
	public static void bindAlias(Context context, final String alias) {
		XGPushManager.registerPush(context.getApplicationContext(), alias, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				Logger.debug(TAG, "registered alias " + alias + ", token " + data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Logger.error(TAG, "register alias " + alias + " failed: " + errCode + " " + msg);
			}
		});
	}
}
