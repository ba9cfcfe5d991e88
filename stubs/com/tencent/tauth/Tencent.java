package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

/**
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth; no registry serves it). Sharing to QQ
 * needs the QQ app on the device and Tencent's servers, which can't be had here, so a share
 * behaves as on a device without QQ: shareToQQ notes the share in the log (tag "Tencent") and
 * reports at once, on the caller's thread, listener.onError with a UiError saying QQ is not
 * installed. Only the members the app calls are here.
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
     * Shares what the bundle describes (the QQShare keys) to QQ. QQ is not installed here, so the
     * listener gets onError.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String title = params == null ? null : params.getString(QQShare.SHARE_TO_QQ_TITLE);
        Log.i(TAG, "shareToQQ appId=" + appId + " title=" + title + ": QQ is not installed");
        if (listener != null) {
            listener.onError(new UiError("QQ未安装"));
        }
    }
}
