package com.bellarix.UI.server.bean.gift;

/**
 * A gift of the shop (cmdcode 23).
 */
public class GiftInfo {
    public int id; // 礼物ID
    public String imgurl;
    public String giftname;
    public int ldcount; // 价格（乐豆），0 免费
}
