package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushTextMessage (see XGPushBaseReceiver): a message delivered
 * to the app without a notification. It is here only because the app's onTextMessage names it: the
 * app reads none of its parts and the stand-in never delivers one, so it carries nothing.
 */
public class XGPushTextMessage {
}
