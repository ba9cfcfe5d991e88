/*
 * Carries push-message data to bus subscribers; CustomPushReceiver builds one from a
 * notification's op and url.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.mine.CustomMessageData;

/**
 * 从推送消息中拉取到的一些事件
 */
public class MessageEvent {
    /**
     * 推送消息的数据
     */
    public CustomMessageData message;

    public MessageEvent(CustomMessageData data) {
        this.message = data;
    }
}
