package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

public class RspListFeeds {
    public ArrayList<Feeds> dynaarr; // 服务器返回的动态，最新的在前
    /** Not sent by the server: the feeds FeedsApi.listFeeds read from the local cache. */
    public ArrayList<Feeds> cache;

    public RspListFeeds() {
    }
}
