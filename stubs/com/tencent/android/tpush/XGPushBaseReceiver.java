package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the XG push SDK's XGPushBaseReceiver (Tencent's push service; no registry serves the
 * SDK, and the service can't be had here). The app's receiver extends it and is declared in the
 * manifest for the actions below; the service's broadcasts reach it here and onReceive decodes
 * them into the callbacks.
 * <p>
 * The broadcasts, as the push service (here XGPushManager, or a test) sends them to the app's
 * package ({@code intent.setPackage(context.getPackageName())}, then {@code sendBroadcast}):
 * <ul>
 * <li>action "com.tencent.android.tpush.action.FEEDBACK", String extra "xg_type" = "register",
 * int "error_code" (0 = success), String "token": onRegisterResult.</li>
 * <li>action "com.tencent.android.tpush.action.PUSH_MESSAGE", "xg_type" = "notification_showed",
 * "title", "content", "custom_content" (the JSON the app reads), int "notification_id":
 * onNotifactionShowedResult (the service showed a notification).</li>
 * <li>the same action, "xg_type" = "notification_clicked", "custom_content", long "action_type"
 * (0 = the notification was clicked, 2 = it was cleared): onNotifactionClickedResult.</li>
 * </ul>
 * Numbers may be put as int or long. Broadcasts with another or no "xg_type" are ignored (the app's
 * onTextMessage does nothing, so "text" messages are not decoded).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_TYPE = "xg_type";
    static final String TYPE_REGISTER = "register";
    static final String TYPE_SHOWED = "notification_showed";
    static final String TYPE_CLICKED = "notification_clicked";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String EXTRA_NOTIFICATION_ID = "notification_id";
    static final String EXTRA_ACTION_TYPE = "action_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String type = extras.getString(EXTRA_TYPE);
        if (TYPE_REGISTER.equals(type)) {
            onRegisterResult(context, (int) number(extras, EXTRA_ERROR_CODE),
                    new XGPushRegisterResult(extras.getString(EXTRA_TOKEN)));
        } else if (TYPE_SHOWED.equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(extras.getString(EXTRA_CUSTOM_CONTENT),
                    (int) number(extras, EXTRA_NOTIFICATION_ID)));
        } else if (TYPE_CLICKED.equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(extras.getString(EXTRA_CUSTOM_CONTENT),
                    number(extras, EXTRA_ACTION_TYPE)));
        }
    }

    /** An int or long extra (0 when absent or not a number). */
    private static long number(Bundle extras, String key) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
