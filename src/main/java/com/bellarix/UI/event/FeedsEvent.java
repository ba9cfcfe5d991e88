/*
 * Wraps a cached feed for the event bus, stamping the cache item's status and message onto that
 * feed and marking it as from a task; the feed object itself is changed, not copied.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.cache.FeedsCacheItem;

/**
 * 收到FeedsEvent事件
 */
public class FeedsEvent {
    public Feeds feeds;

    public FeedsEvent(FeedsCacheItem item) {
        this.feeds = item.feeds;
        this.feeds.taskStatus = item.status;
        this.feeds.taskMessage = item.message;
        this.feeds.from = Feeds.FROM_TASK;
    }
}
