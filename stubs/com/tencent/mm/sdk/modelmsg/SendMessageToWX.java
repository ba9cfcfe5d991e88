package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX (see openapi.WXAPIFactory for why WeChat is stood
 * in for): the request that shares a message into a WeChat chat. Only the members the app uses
 * are here.
 */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Scene: a chat with a friend. */
        public static final int WXSceneSession = 0;

        /** Scene: the user's moments. */
        public static final int WXSceneTimeline = 1;

        private static final int TYPE_SEND_MESSAGE = 2;

        public WXMediaMessage message;

        /** Where the message goes: WXSceneSession or WXSceneTimeline. */
        public int scene;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }
    }
}
