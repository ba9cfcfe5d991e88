package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Stand-in for the XG push SDK's XGPushManager (Tencent's push service, which can't be had here).
 * registerPush does what the service does on a registration: the device's token (made once per
 * install and kept in the "xg_push_standin" preferences, so every registration gives the same
 * one) goes, on the main thread, first to the callback's onSuccess, then to the app's push
 * receiver as a FEEDBACK broadcast that XGPushBaseReceiver decodes into onRegisterResult with
 * error code 0. No push server exists, so the account is only noted in the log (tag "XGPush");
 * messages are delivered by broadcasts in the form XGPushBaseReceiver describes.
 */
public class XGPushManager {

    private static final String TAG = "XGPush";
    private static final String PREFS = "xg_push_standin";
    private static final String KEY_TOKEN = "token";

    private XGPushManager() {
    }

    /**
     * Registers the device for push and binds it to the account (alias). callback may be null.
     */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String token = token(appContext);
        Log.i(TAG, "registerPush account=" + account + " token=" + token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
                intent.setPackage(appContext.getPackageName());
                intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
                intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
                appContext.sendBroadcast(intent);
            }
        });
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
