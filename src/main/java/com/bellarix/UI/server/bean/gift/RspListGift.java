/*
 * The shop's gift list: GiftInfo entries under the field giftdata.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class RspListGift {
    public ArrayList<GiftInfo> giftdata;
}
