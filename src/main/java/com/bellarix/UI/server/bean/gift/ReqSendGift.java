/*
 * Request body for giving gifts on a feed entry; the constructor fills only guid and giftdata,
 * keeping the caller's list itself, so the name and relation fields must be set separately.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class ReqSendGift {
    public static final String URL = "mod=member&ac=zengsong_virtualgifts&cmdcode=18";

    public String guid;
    
    public String baobaoname;
    public String classname;
    public String schoolname;
    public String gxname;
    public int groupkey;
    public int gxid;
    
    public ArrayList<GiftSendDetail> giftdata;
    
    public ReqSendGift(String guid, ArrayList<GiftSendDetail> giftdata) {
        this.guid = guid;
        this.giftdata = giftdata;
    }
}
