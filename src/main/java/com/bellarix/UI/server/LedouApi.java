/*
 * Wraps two POST calls, each turning a request package into a JSON body with Gson and forwarding
 * the listener's result, unchanged, to a ResponseCallback. addLedou decodes the reply into
 * LedouAddRecvPackage. payLedou asks for JSONObject, the one target class that GsonRequest returns
 * without Gson, by handing back the reply's "data" object. Neither method keeps state; each call
 * is independent.
 */
package com.bellarix.UI.server;

import com.bellarix.UI.server.bean.gift.LedouAddRecvPackage;
import com.bellarix.UI.server.bean.gift.LedouAddSendPackage;
import com.bellarix.UI.server.bean.gift.LedouPaySendPackage;

import org.json.JSONObject;

public class LedouApi {  
    // 充值乐豆
    public static void addLedou(final LedouAddSendPackage seq,final ResponseCallback<LedouAddRecvPackage> callback) {
        int method = GsonRequest.Method.POST;
        String url = "mod=gift&ac=rechargeplan&cmdcode=25";
        // Held as Class<?> and cast to the concrete class below; the unchecked cast names the same
        // class, so the types agree at run time.
        Class<?> clazz = LedouAddRecvPackage.class;
        RequestHelper.requestWithMethod(
                method,
                url,
                (Class<LedouAddRecvPackage>) clazz,
                new GsonRequest.ResponseListener<LedouAddRecvPackage>() {
                    @Override
                    public void onResult(LedouAddRecvPackage response,ServerError2 rspErr) {
                        // A failure arrives as a null response plus the error, and is passed on
                        // without change.
                        callback.onResponse(response, rspErr);
                    }
                    
                },
                RequestHelper.gson.toJson(seq));
    }
    
    // 充值乐豆
    public static void payLedou(final LedouPaySendPackage seq,final ResponseCallback<JSONObject> callback) {
        int method = GsonRequest.Method.POST;
        String url = "mod=ld&ac=order&cmdcode=26";
        // With JSONObject as the target, the caller receives the raw "data" object and must read
        // its fields by name.
        Class<?> clazz = JSONObject.class;
        RequestHelper.requestWithMethod(
                method,
                url,
                (Class<JSONObject>) clazz,
                new GsonRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject response,ServerError2 rspErr) {
                        // As in addLedou, the error and the response are forwarded as received.
                        callback.onResponse(response, rspErr);
                    }
                    
                },
                RequestHelper.gson.toJson(seq));
        
    }
    
}
