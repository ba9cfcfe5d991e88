package com.bellarix.UI.server.cache;

import android.text.TextUtils;

import com.bellarix.UI.dao.model.PhotoPathBean;
import com.bellarix.UI.dao.model.TaskBean;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MultiMediaItem;
import com.bellarix.UI.server.bean.feeds.RspPostFeeds;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 发布动态的任务: uploads the post's photos one by one (FeedsApi.uploadFile), keeping each
 * uploaded key in its MultiMediaItem, then posts the feed (FeedsApi.postFeeds, cmdcode 11). The
 * whole Feeds is the task's content, so a restored task goes on from the first photo not yet
 * uploaded. Every change of status is posted as a FeedsEvent.
 */
public class FeedsCacheItem extends TaskBase {
    // No initialisers here: setContent runs inside super(tb), before they would, and would be
    // undone by them. Gson is the inherited one.
    public Feeds feeds;

    /**
     * A new post: stored at once (not queued, so the task is in the database before it runs) as a
     * pending task, with feeds.localid set to the task id.
     */
    public FeedsCacheItem(Feeds feeds) {
        super(0);
        this.type = TaskBase.TYPE_FEEDS;
        this.feeds = feeds;
        feeds.localid = id;
        LocalDatabase.getInstance().saveTask(toBean());
        EventBus.getDefault().post(new FeedsEvent(this));
    }

    public FeedsCacheItem(TaskBean tb) {
        super(tb);
    }

    @Override
    public void setContent(String s) {
        feeds = gson.fromJson(s, Feeds.class);
    }

    @Override
    public String getContent() {
        return gson.toJson(feeds);
    }

    @Override
    public void execute() {
        super.execute();
        EventBus.getDefault().post(new FeedsEvent(this));
        uploadNext();
    }

    /**
     * Uploads the first photo that has no key yet, or, when all have one, posts the feed.
     */
    private void uploadNext() {
        if (isDone() || isCancelled()) {
            return;
        }
        MultiMediaItem photo = null;
        if (feeds.attachinfo != null) {
            for (MultiMediaItem item : feeds.attachinfo) {
                if (TextUtils.isEmpty(item.url)) {
                    photo = item;
                    break;
                }
            }
        }
        if (photo == null) {
            post();
            return;
        }
        final MultiMediaItem current = photo;
        FeedsApi.uploadFile(current.path, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (isCancelled()) {
                    return;
                }
                if (info != null && info.isOK()) {
                    current.url = response != null ? response.optString("key", key) : key;
                    if (TextUtils.isEmpty(current.url)) {
                        handleError(new ServerError2(505, "系统数据解析错误，请重试"));
                        return;
                    }
                    // The upload so far is kept, so a retry does not send this photo again.
                    LocalDatabase.getInstance().saveTask(toBean());
                    uploadNext();
                } else {
                    handleError(toServerError(info));
                }
            }
        });
    }

    private void post() {
        FeedsApi.postFeeds(feeds, new ResponseCallback<RspPostFeeds>() {
            @Override
            public void onResponse(RspPostFeeds result, ServerError2 error) {
                if (isCancelled()) {
                    return;
                }
                if (error != null) {
                    handleError(error);
                    return;
                }
                if (result != null) {
                    feeds.guid = result.guid;
                    if (result.dateline > 0) {
                        feeds.dateline = result.dateline;
                    }
                }
                // 记录已发布的照片
                if (feeds.attachinfo != null) {
                    for (MultiMediaItem item : feeds.attachinfo) {
                        if (!TextUtils.isEmpty(item.path)) {
                            LocalDatabase.getInstance().savePhotoPath(new PhotoPathBean(item.path), true);
                        }
                    }
                }
                finish(TaskBase.STATUS_FINISHED, "");
            }
        });
    }

    /**
     * A task cancelled through another instance (the task screens load their own copy) is gone
     * from the database; this one then stops without saving itself again.
     */
    private boolean isCancelled() {
        return LocalDatabase.getInstance() == null || LocalDatabase.getInstance().loadTask(id) == null;
    }

    /**
     * An upload failure as the request errors are: a lost or missing network and a timeout may be
     * retried, any other failure ends the task.
     */
    private static ServerError2 toServerError(ResponseInfo info) {
        if (info == null) {
            return new ServerError2(500, "系统错误");
        }
        if (info.statusCode == ResponseInfo.TimedOut) {
            return new ServerError2(501, "连接超时，请重试");
        }
        if (info.isNetworkBroken()) {
            return new ServerError2(502, "网络错误，请重试");
        }
        if (info.isServerError()) {
            return new ServerError2(504, "服务器错误，请重试");
        }
        return new ServerError2(500, TextUtils.isEmpty(info.error) ? "系统错误" : info.error);
    }

    @Override
    public void finish(int finishStatus, String failMessage) {
        super.finish(finishStatus, failMessage);
        // execute() saves the running state through the async session. The final state is queued
        // there too, after it, so that a late running state cannot undo the end.
        if (finishStatus == TaskBase.STATUS_CANCELLED) {
            LocalDatabase.getInstance().deleteTask(toBean(), true);
        } else {
            LocalDatabase.getInstance().saveTaskAsync(toBean());
        }
        EventBus.getDefault().post(new FeedsEvent(this));
    }
}
