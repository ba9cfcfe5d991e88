package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

/**
 * Reply to cmdcode 48: the member's points and the goods they can be exchanged for.
 */
public class GiftChangeGetInfoRecvPackage {
    public int jifen; // 剩余积分
    public ArrayList<GiftData> giftdata;

    public static class GiftData {
        public int id;
        public String imgurl;
        public String giftname;
        public int jifen; // 所需积分
    }
}
