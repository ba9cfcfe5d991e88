package com.bellarix.UI.server.bean.gift;

/**
 * One gift of a ReqSendGift: which gift and how many.
 */
public class GiftSendDetail {
    public int giftid;
    public int giftcount;

    public GiftSendDetail(int giftid, int giftcount) {
        this.giftid = giftid;
        this.giftcount = giftcount;
    }
}
