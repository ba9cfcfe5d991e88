package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushTextMessage (see XGPushBaseReceiver): a message delivered
 * to the app without a notification. The app reads none of its parts, so it offers no getters.
 */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage title=" + title + " content=" + content + " customContent=" + customContent;
    }
}
