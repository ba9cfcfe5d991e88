/*
 * Received gifts, each summed over all senders, as GiftRecvInfo under giftdata.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class RspListGiftReceiveCount {
    public ArrayList<GiftRecvInfo> giftdata;
}
