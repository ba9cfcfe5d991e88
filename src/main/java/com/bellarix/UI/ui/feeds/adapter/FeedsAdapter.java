/*
 * Backs a feeds ListView with two lists: pending local posts (pendingList), shown first, and
 * loaded feeds (feedsList) that follow them. setFeeds resets and fills from the cache or the first
 * server page; prependFeeds puts newer pages on top and appendFeeds adds older pages at the
 * bottom. The time and guid fields record the bounds of what has been loaded. Comment, gift,
 * remove and insert calls find a feed by guid, change it in place and redraw. Rows are drawn by a
 * FeedsItemBinder that also receives the previous row's photo time.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.ui.feeds.view.FeedsItemBinder;
import com.bellarix.UI.util.Logger;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.util.TextUtils;

public class FeedsAdapter extends BaseAdapter {

    /**
     * graphtime of the last feed in the latest older server page; insertFeeds uses it as the lower
     * bound.
     */
    public long oldestTime;
    /**
     * Smallest graphtime loaded so far, including cached pages.
     */
    public long minTime;
    /**
     * graphtime of the first feed in the newest server page; insertFeeds uses it as the upper
     * bound.
     */
    public long newestTime;
    public String oldestGuid;
    public String newestGuid;
    /**
     * Passed to every row binder; reset sets it to "".
     */
    public String ownerGuid;

    /**
     * Cleared once a server page ends with a graphtime of 0.
     */
    public boolean hasMore = true;
    private LinkedList<Feeds> feedsList = new LinkedList<Feeds>();
    private ArrayList<Feeds> pendingList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int feedType;

    public FeedsAdapter(Context context, int  feedType){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.feedType = feedType;
    }

    /**
     * pendingList is left alone, so pending uploads survive a reload.
     */
    public void reset(){
        feedsList.clear();
        this.minTime = 0;
        this.oldestTime = 0;
        this.newestTime = 0;
        this.oldestGuid = "";
        this.newestGuid = "";
        this.ownerGuid = "";
        hasMore = true;
    }

    /**
     * Updates only the first feed whose guid equals info.guid. A comment whose cguid is already
     * present is ignored, so repeated deliveries are not counted twice. New comments go to index
     * 0, so the newest comes first.
     */
    public void addComment(CommentInfo info) {
        if (info == null || TextUtils.isEmpty(info.guid)) return;
        Iterator<Feeds> iterFeeds = feedsList.iterator();
        while (iterFeeds.hasNext()){
            Feeds feeds = iterFeeds.next();
            if(info.guid.equals(feeds.guid)){
                if(feeds.reply == null){
                    feeds.reply = new ArrayList<CommentInfo>();
                }
                ArrayList<CommentInfo> commentList = feeds.reply;
                Iterator<CommentInfo> iterComment = commentList.iterator();
                while(iterComment.hasNext()){
                    CommentInfo comment = iterComment.next();
                    if(info.cguid.equals(comment.cguid)) {
                        Logger.debug("equals " + comment.cguid + "," + info.content);
                        return;
                    }
                }
                commentList.add(0, info);
                feeds.commentcount++;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The comment is flagged COMMENT_DELETED but stays in reply; only commentcount drops. If no
     * feed or comment matches, nothing changes and nothing is redrawn.
     */
    public void markCommentDeleted(String feedGuid, String commentGuid) {
        if (TextUtils.isEmpty(commentGuid) || TextUtils.isEmpty(feedGuid)) return;
        Iterator<Feeds> iterFeeds = feedsList.iterator();
        while (iterFeeds.hasNext()){
            Feeds feeds = iterFeeds.next();
            if(feeds.guid.equals(feedGuid)){
                ArrayList<CommentInfo> commentList = feeds.reply;
                Iterator<CommentInfo> iterComment = commentList.iterator();
                while(iterComment.hasNext()){
                    CommentInfo comment = iterComment.next();
                    if(commentGuid.equals(comment.cguid)) {
                        comment.flag = CommentInfo.COMMENT_DELETED;
                        feeds.commentcount--;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * The gift is put first in giftdata, and countByGift is set to null so it does not keep a
     * value from before this gift.
     */
    public void addGift(GiftRecvDetail gift) {
        if (gift == null || TextUtils.isEmpty(gift.guid)) return;
        Iterator<Feeds> iterFeeds = feedsList.iterator();
        while (iterFeeds.hasNext()){
            Feeds feeds = iterFeeds.next();
            if(gift.guid.equals(feeds.guid)){
                if(feeds.giftdata == null){
                    feeds.giftdata = new ArrayList<GiftRecvDetail>();
                }
                feeds.giftdata.add(0, gift);
                feeds.countByGift = null;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes only the first feed with this guid.
     */
    public void removeFeeds(String guid){
        if(TextUtils.isEmpty(guid)) return;
        Iterator<Feeds> iterFeeds = feedsList.iterator();
        while(iterFeeds.hasNext()){
            Feeds feeds = iterFeeds.next();
            if(feeds.guid.equals(guid)){
                iterFeeds.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Inserts only when graphtime lies between oldestTime and newestTime, inclusive; after reset
     * both are 0, so only a graphtime of 0 passes. The feed goes before the first entry whose
     * dateline is less than insertTime. Example: datelines 50, 40, 30 with insertTime 45 gives
     * index 1; if the entry at index 1 has the same guid it is replaced. If no entry is older,
     * index equals the size and the feed is appended.
     */
    public void insertFeeds(Feeds feeds){
        long insertTime = feeds.graphtime;
        if(insertTime < oldestTime || insertTime > newestTime) return;

        int index = 0;
        boolean sameGuid = false;
        Iterator<Feeds> iterFeeds = feedsList.iterator();
        while(iterFeeds.hasNext()){
            Feeds f = iterFeeds.next();
            if(f.dateline < insertTime) {
                sameGuid = f.guid.equals(feeds.guid);
                break;
            }
            index++;
        }
        if(sameGuid){
            feedsList.remove(index);
        }

        feedsList.add(index, feeds);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole pending list with a copy of the given one.
     */
    public void setPendingFeeds(ArrayList<Feeds> feedslist) {
        pendingList.clear();
        pendingList.addAll(feedslist);
        notifyDataSetChanged();
    }

    public void updatePendingFeeds(Feeds feeds) {
        int size = pendingList.size();
        for(int i = 0; i < size; i++){
            Feeds f = pendingList.get(i);
            // Pending entries match by localid: STATUS_FINISHED stays but with from set to 0,
            // STATUS_CANCELLED is removed, any other status replaces the entry.
            if(f.localid == feeds.localid){
                if(feeds.taskStatus == TaskBase.STATUS_FINISHED) {
                    feeds.from = 0;
                    pendingList.set(i, feeds);
                } else if(feeds.taskStatus == TaskBase.STATUS_CANCELLED){
                    pendingList.remove(i);
                } else {
                    pendingList.set(i, feeds);
                }
                notifyDataSetChanged();
                return;
            }
        }
        // An unmatched update is added at the top, unless it is already STATUS_FINISHED.
        if(feeds.taskStatus != TaskBase.STATUS_FINISHED) {
            pendingList.add(0, feeds);
        }
        notifyDataSetChanged();
    }

    /**
     * The page is read as newest first: get(0) sets newestTime and newestGuid, while oldestTime
     * stays unchanged. A null or empty page does nothing and causes no redraw.
     */
    public void prependFeeds(RspListFeeds response) {
        if (response.dynaarr != null && response.dynaarr.size() > 0) {
            Feeds newest = response.dynaarr.get(0);
            newestTime = newest.graphtime;
            newestGuid = newest.guid;

            // drop the first pending entry that the server already returned
            boolean pendingRemoved = false;
            int size = pendingList.size();
            // pendingRemoved ends both loops after the first removal, so the cached size is never read
            // past the shortened list.
            for(int j = 0; !pendingRemoved && j < size; j++){
                Feeds f = pendingList.get(j);
                String pendingGuid = f.guid;
                Iterator<Feeds> iter = response.dynaarr.iterator();
                while(iter.hasNext()){
                    Feeds serverFeeds = iter.next();
                    if(pendingGuid.equals(serverFeeds.guid)){
                        pendingList.remove(j);
                        pendingRemoved = true;
                        break;
                    }
                }
            }

            // The whole page goes in front of the existing feeds in the server's order.
            feedsList.addAll(0, response.dynaarr);
            Logger.debug("set from server");
            notifyDataSetChanged();
            Logger.debug(String.format("add new from server,np:%d,op:%d", newestTime, oldestTime));
        }
    }

    /**
     * A server page takes priority over a cache page; if both are null or empty, only a redraw
     * happens.
     */
    public void appendFeeds(RspListFeeds response) {
        if (response.dynaarr != null && response.dynaarr.size() > 0) {
            // Trailing entries with from == FROM_DB are removed before the next page is appended.
            int position = feedsList.size() - 1;
            while(position >= 0 && feedsList.get(position).from == Feeds.FROM_DB){
                feedsList.remove(position);
                position--;
            }
            feedsList.addAll(response.dynaarr);
            // The last entry of the page becomes the lower bound for the next older request.
            Feeds oldest = response.dynaarr.get(response.dynaarr.size() - 1);
            oldestTime = oldest.graphtime;
            oldestGuid = oldest.guid;
            // minTime only moves down. Example: minTime 100 with a page ending at 80 gives 80.
            if(oldestTime < minTime) minTime = oldestTime;
            // A graphtime of 0 on the last entry marks the end of the history.
            if(oldestTime == 0){
                hasMore = false;
            }
            Logger.debug(String.format("add old from server,np:%d,op:%d", newestTime, oldestTime));
        } else if(response.cache != null && response.cache.size() > 0){
            // Cached pages extend minTime but leave oldestTime and oldestGuid as they were.
            feedsList.addAll(response.cache);
            minTime = response.cache.get(response.cache.size() - 1).graphtime;
        }
        notifyDataSetChanged();
    }

    /**
     * Cache data wins when both are present. In that case oldest and newest stay at the 0 and ""
     * set by reset, so insertFeeds accepts only a graphtime of 0 until a server page arrives.
     */
    public void setFeeds(RspListFeeds response) {
        reset();
		if(response.cache != null && response.cache.size() > 0){
            feedsList.addAll(response.cache);
            minTime = response.cache.get(response.cache.size() - 1).graphtime;
            Logger.debug(String.format("set cache from cache,np:%d,op:%d", newestTime, oldestTime));
        } else if (response.dynaarr != null && response.dynaarr.size() > 0) {
            Feeds oldest = response.dynaarr.get(response.dynaarr.size() - 1);
            oldestTime = oldest.graphtime;
            oldestGuid = oldest.guid;
            minTime = oldestTime;

            Feeds newest = response.dynaarr.get(0);
            newestTime = newest.graphtime;
            newestGuid = newest.guid;

            feedsList.addAll(response.dynaarr);
            if(oldestTime == 0){
                hasMore = false;
            }
            Logger.debug(String.format("set cache from server,np:%d,op:%d", newestTime, oldestTime));
        }
        notifyDataSetChanged();
    }

    public int getFeedsCount(){
        return feedsList.size();
    }

    @Override
    public int getCount() {
        // Pending entries and loaded feeds together, matching the index split in getItem.
        return feedsList.size() + pendingList.size();
    }

    // pending items come first, followed by the loaded feeds
    @Override
    public Object getItem(int position) {
        // Returns null when the position is out of range. bindItem relies on this for position 0,
        // where the previous item is null.
        if(position < 0 || position >= getCount()) return null;
        if(position < pendingList.size()) return pendingList.get(position);
        return feedsList.get(position - pendingList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("getView");
        View view = null;
        FeedsItemBinder item = null;
        // A new row gets one FeedsItemBinder kept as its tag; recycled rows reuse it.
        if (convertView == null) {
            // All three dtypes currently share the same row layout.
            switch(feedType) {
                case Feeds.DTYPE_BB:
                    view = inflater.inflate(R.layout.item_feeds_bbg_with_time, parent,false);
                    break;
                case Feeds.DTYPE_CLASS:
                    view = inflater.inflate(R.layout.item_feeds_bbg_with_time, parent,false);
                    break;
                case Feeds.DTYPE_SCHOOL:
                    view = inflater.inflate(R.layout.item_feeds_bbg_with_time, parent,false);
                    break;
            }
            item = new FeedsItemBinder(context, view, feedType);
            view.setTag(item);
        } else {
            view = convertView;
            item = (FeedsItemBinder) view.getTag();
        }
        bindItem(position, item);
        return view;
    }

    private void bindItem(int position, FeedsItemBinder holder) {
        // The binder gets the previous row's photo time next to the feed; the first row gets "".
        // The previous row may be a pending entry.
        Feeds prevFeeds = (Feeds)getItem(position - 1);
        String prevPhotoTime = prevFeeds != null ? prevFeeds.getPhotoTime() : "";
        holder.bind((Feeds)getItem(position), ownerGuid, prevPhotoTime);
    }
}
