package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.gift.GiftRecvDetail;

/**
 * 赠送礼物成功事件: a gift was sent to a feed; guid is that feed.
 */
public class FeedsAddedEvent {
    public String guid;
    public GiftRecvDetail gift;

    /**
     * A null gift leaves guid null.
     */
    public FeedsAddedEvent(GiftRecvDetail gift) {
        this.gift = gift;
        if (gift != null) {
            this.guid = gift.guid;
        }
    }
}
