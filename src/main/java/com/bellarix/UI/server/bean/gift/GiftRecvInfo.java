package com.bellarix.UI.server.bean.gift;

/**
 * One gift the member received, summed over all senders (cmdcode 54).
 */
public class GiftRecvInfo {
    public int giftid;
    public String imgurl;
    public String giftname;
    public int giftcount;
}
