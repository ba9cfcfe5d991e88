package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

/**
 * Reply to cmdcode 46: the feeds deleted since the given time, by kind (1 baby, 2 class,
 * 3 school), and the time to ask from next.
 */
public class RspSyncFeeds {
    public ArrayList<Feeds> dynaarr1;
    public ArrayList<Feeds> dynaarr2;
    public ArrayList<Feeds> dynaarr3;
    public long synctime;

    public long getSyncTime() {
        return synctime;
    }
}
