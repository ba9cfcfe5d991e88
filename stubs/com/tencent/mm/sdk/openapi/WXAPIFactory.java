package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.*, the old package names the app imports; no
 * registry serves them). Sharing to WeChat needs the WeChat app on the device and WeChat's
 * servers, which can't be had here, so the API behaves as on a device without WeChat:
 * registerApp and sendReq answer false (the request is noted in the log under the tag "WXApi"
 * and goes nowhere), and no answer comes back by itself.
 * <p>
 * handleIntent decodes an answer from WeChat the way the app's WXEntryActivity receives it: an
 * intent with the int extra "wxapi_resp_errcode" is handed to the handler's onResp as a BaseResp. A test delivers WeChat's answer by starting WXEntryActivity with such an intent.
 */
public class WXAPIFactory {

    static final String TAG = "WXApi";
    static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {

        private final String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.i(TAG, "registerApp " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction
                    + " appId=" + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
