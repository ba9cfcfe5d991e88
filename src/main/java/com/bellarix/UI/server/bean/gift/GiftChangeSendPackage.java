package com.bellarix.UI.server.bean.gift;

/**
 * Exchange of points for one of the goods (cmdcode 49).
 */
public class GiftChangeSendPackage {
    public int giftid;

    public GiftChangeSendPackage(int giftid) {
        this.giftid = giftid;
    }
}
