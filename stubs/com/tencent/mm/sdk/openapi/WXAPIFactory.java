package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.*, the old package names the app imports; no
 * registry serves them). Sharing to WeChat needs the WeChat app on the device and WeChat's
 * servers, which can't be had here, so the API behaves as WeChat does once the person has
 * confirmed the share: registerApp and sendReq answer true (the request is noted in the log under
 * the tag "WXApi"), and WeChat's answer to the request, a success carrying its transaction, comes
 * back the way WeChat sends it: it starts the app's &lt;package&gt;.wxapi.WXEntryActivity with an
 * intent holding the int extra "wxapi_resp_errcode" and the string extra "wxapi_resp_transaction".
 * <p>
 * handleIntent decodes that answer the way the app's WXEntryActivity receives it: an intent with
 * the int extra "wxapi_resp_errcode" is handed to the handler's onResp as a BaseResp.
 */
public class WXAPIFactory {

    static final String TAG = "WXApi";
    static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;
        private final String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.i(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction
                    + " appId=" + appId);
            // WeChat answers from its own task, so the answer starts a new one.
            Intent answer = new Intent().setClassName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERR_CODE, 0);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            context.startActivity(answer);
            return true;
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
