package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushClickedResult (see XGPushBaseReceiver): what the user did
 * with a notification (action type 0 = clicked, 2 = cleared) and its custom content (JSON).
 */
public class XGPushClickedResult {

    private final String customContent;
    private final long actionType;

    XGPushClickedResult(String customContent, long actionType) {
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }
}
