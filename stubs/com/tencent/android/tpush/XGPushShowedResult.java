package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushShowedResult (see XGPushBaseReceiver): a notification the
 * push service showed, with the app's custom content (JSON) and the notification's id.
 */
public class XGPushShowedResult {

    private final String customContent;
    private final int notifactionId;

    XGPushShowedResult(String customContent, int notifactionId) {
        this.customContent = customContent;
        this.notifactionId = notifactionId;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getNotifactionId() {
        return notifactionId;
    }
}
