package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth; no registry serves it). Sharing to QQ
 * needs the QQ app on the device and Tencent's servers, which can't be had here, so a share
 * behaves as QQ does once the person has confirmed it: shareToQQ notes the share in the log (tag
 * "Tencent") and reports, on the caller's thread, listener.onComplete. Only the members the app
 * calls are here.
 */
public class Tencent {

    private static final String TAG = "Tencent";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Shares what the bundle describes (the QQShare keys) to QQ; the listener gets onComplete with
     * QQ's answer, which here says nothing more (an empty JSONObject).
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String title = params == null ? null : params.getString(QQShare.SHARE_TO_QQ_TITLE);
        Log.i(TAG, "shareToQQ appId=" + appId + " title=" + title);
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }
}
