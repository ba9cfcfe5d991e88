package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

/**
 * The senders of one received gift (cmdcode 53).
 */
public class RspListGiftReceiveDetail {
    public ArrayList<GiftRecvDetail> giftdata;
}
