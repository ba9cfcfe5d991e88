package com.bellarix.UI.server.bean.feeds;

/**
 * Reply to posting a feed (cmdcode 11): the feed as the server stored it.
 */
public class RspPostFeeds {
    public String guid; // 动态ID
    public long dateline; // 发布时间
}
