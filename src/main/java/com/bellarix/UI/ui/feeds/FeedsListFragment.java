/*
 * Shows a pull-to-refresh list of feeds for one baby, class or school, chosen by the feeds type
 * and the matching id. The ids come from the creation arguments, are overridden by the host's
 * ParamProvider, and EventBus events can later switch them and reload. loadFeeds fetches the first
 * page, pulling down calls refresh for newer feeds and pulling up calls loadMore for older ones,
 * and locally pending uploads are handed to the adapter next to each request. EventBus handlers
 * keep the adapter in step with uploads, deletions, comments and gifts, and a scroll listener
 * keeps a floating day and month label in step with the top row.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.BaobaoIdentity;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.event.FeedsAddedEvent;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.NoticeEvent;
import com.bellarix.UI.event.StatusEvent;
import com.bellarix.UI.event.TextEvent;
import com.bellarix.UI.event.TokenEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.user.UserInfo;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.feeds.adapter.FeedsAdapter;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝圈（图片展示页）
 */
public final class FeedsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * An id of 0 means unset. loadFeeds does nothing while all three are 0, and for baby or class
     * lists a 0 lets FeedsEvent accept feeds of any baby or class.
     */
    private int bbId = 0;
    private int classId = 0;
    private int schoolId = 0;
    /**
     * Must equal Feeds.dtype of incoming feeds; it selects which of the three ids the FeedsEvent
     * filter compares.
     */
    private int feedsType;

    private FeedsAdapter feedsAdapter;

    private PullToRefreshListView pullToRefreshList;
    private PageStateHelper stateHelper;
    private ListView listView;

    private View emptyView;
    private TextView postProgress;

    /**
     * Floating date overlay above the list, filled from the top visible feed while scrolling and
     * hidden whenever the list content is replaced.
     */
    private View photoTimeContainer;
    private TextView photoDay;
    private TextView photoMonth;
    /**
     * Position of the row whose date the overlay shows. -1 forces the next onScroll past the first
     * row to recompute it.
     */
    private int lastPhotoPosition = -1;

    /**
     * 由拥有本fragment的主体宿主提供相关数据
     */
    public interface ParamProvider {

        /**
         * 获取与父模块主体一致的发表参数
         */
        PostToParam getPostParam();

        /**
         * When false, updatePostProgress leaves the progress label untouched.
         */
        boolean isPostInProgress();
    }

    /**
     * Stays null if the host activity does not implement ParamProvider, which skips both the
     * parameter override and the progress update.
     */
    private ParamProvider callback; // 对外接口

    /**
     * Activity宿主绑定
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigning null in the else branch keeps a provider from an earlier host from surviving a
        // reattach.
        if (activity instanceof ParamProvider) {
            callback = (ParamProvider) activity;
        } else {
            callback = null;
        }
    }

    /**
     * Parameters travel in the arguments Bundle, where onCreateView reads them back under the same
     * keys.
     */
    public static FeedsListFragment newInstance(int feedsType, int bbId, int classId, int schoolId) {
        FeedsListFragment fragment = new FeedsListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("feeds_type", feedsType);
        arguments.putInt("bb_id", bbId);
        arguments.putInt("class_id", classId);
        arguments.putInt("school_id", schoolId);
        fragment.setArguments(arguments);
        fragment.lazyLoad = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life rather than the view's, so handlers can run
        // before onCreateView; each checks feedsAdapter to skip that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // ////////////////////////////////// EventBus Handler //////////////////////////////

    /**
     * 上传动态状态更新
     */
    public void onEventMainThread(FeedsEvent event) {
        if (feedsAdapter != null && event != null) {
            Feeds feeds = event.feeds;
            // Feeds of another type are dropped here, but the progress label at the end is still
            // skipped.
            if (feeds.dtype != feedsType) {
                return;
            }
            // Baby and class lists accept any id when their own id is 0; schools need an exact
            // match. Example: a class list with classId 0 takes a class feed from any class.
            if (feedsType == Feeds.DTYPE_BB && (bbId == feeds.baobaouid || bbId == 0)
                    || feedsType == Feeds.DTYPE_CLASS && (classId == feeds.classuid || classId == 0)
                    || feedsType == Feeds.DTYPE_SCHOOL && schoolId == feeds.schoolid) {
                // Hiding the overlay and resetting the position lets the scroll listener rebuild
                // the date after the adapter content changes.
                photoTimeContainer.setVisibility(View.GONE);
                lastPhotoPosition = -1;
                feedsAdapter.updatePendingFeeds(feeds);
                if (feedsAdapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                // STATUS_FINISHED also pulls newer feeds from the server.
                if (feeds.taskStatus == TaskBase.STATUS_FINISHED) {
                    refresh();
                }
            }
        }
        // Runs for every FeedsEvent, matched or not, so the pending count follows each task
        // change.
        updatePostProgress();
    }

    /**
     * 处理删除动态事件
     */
    public void onEventMainThread(TokenEvent event) {
        if (feedsAdapter != null && event != null) {
            Logger.debug("DeleteFeedsEvent " + event.guid);
            // The event's guid names the feed to drop. A list emptied this way shows the
            // placeholder header again.
            feedsAdapter.removeFeeds(event.guid);
            if (feedsAdapter.getCount() == 0)
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(NoticeEvent event) {
        if (feedsAdapter != null && event != null) {
            // A new comment from a NoticeEvent is handed straight to the adapter to attach to its
            // feed.
            feedsAdapter.addComment(event.comment);
        }
    }

    public void onEventMainThread(CommentDeletedEvent event) {
        if (feedsAdapter != null && event != null) {
            // Both the guid and the cguid of the deleted comment are passed to the adapter.
            feedsAdapter.markCommentDeleted(event.commentGuid, event.commentCguid);
        }
    }

    /**
     * 通知添加新动态
     */
    public void onEventMainThread(TextEvent event) {
        if (event != null && !TextUtils.isEmpty(event.text)) {
            if (feedsAdapter != null) {
                // The event text is used as the key of a single feed to fetch. Errors and null
                // responses are ignored.
                FeedsApi.fetchFeedsFromServer(event.text, new ResponseCallback<Feeds>(){
                    @Override
                    public void onResponse(Feeds rsp, ServerError2 error) {
                        if(error==null && rsp!=null){
                            // A fetched feed flagged FLAG_DELETED is not inserted.
                            if (rsp.flag != Feeds.FLAG_DELETED) {
                                feedsAdapter.insertFeeds(rsp);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 宝宝动态列表，切换x月x日时触发滚动事件
     */
    public void onEventMainThread(StatusEvent event) {
        // Only the visible page of the matching type reacts. The event's title carries the target
        // feed guid and its type carries a screen y coordinate.
        if (getUserVisibleHint() && feedsAdapter != null && event != null && event.status == feedsType) {
            int refreshableLoc[] = new int[2];
            // The list's on-screen top converts the event's screen y into an offset inside the
            // list.
            listView.getLocationOnScreen(refreshableLoc);
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition() + 1;
            // Only the rows on screen are searched; rows whose item is not a Feeds object come
            // back null and are skipped.
            for (int i = start; i < end; i++) {
                Feeds fd = (Feeds) listView.getAdapter().getItem(i);
                if (fd != null && event.title.equals(fd.guid)) {
                    // Example: event y 400 with the list's top at screen y 150 puts the matching
                    // row 250 pixels below the list top.
                    listView.setSelectionFromTop(i, event.type - refreshableLoc[1]);
                    return;
                }
            }
        }
    }

    /**
     * 宝宝孩子切换时
     */
    public void onEventMainThread(BaobaoIdentity event) {
        if (feedsAdapter != null && event != null) {
            // Switching child adopts the new ids but keeps feedsType.
            bbId = event.baobaoUid;
            classId = event.classUid;
            schoolId = event.schoolUid;
            // Clearing the adapter first makes onLazyLoad see an empty list and fetch again.
            feedsAdapter.reset();
            feedsAdapter.setPendingFeeds(new ArrayList<Feeds>());
            // onLazyLoad requests feeds only when the page is visible and the adapter is empty;
            // otherwise no request is sent here.
            onLazyLoad();
        }
    }

    /**
     * 监听发表宝宝动态事件刷新列表
     */
    public void onEventMainThread(PostToParam param) {
        if (feedsAdapter != null && param != null) {
            photoTimeContainer.setVisibility(View.GONE);
            lastPhotoPosition = -1;
            bbId = param.bbId;
            classId = param.classId;
            schoolId = param.schoolId;
            // Unlike BaobaoIdentity, a posted parameter set also changes the feed type before the
            // reload.
            feedsType = param.dtype;
            feedsAdapter.reset();
            feedsAdapter.setPendingFeeds(new ArrayList<Feeds>());
            onLazyLoad();
        }
    }

    public void onEventMainThread(FeedsAddedEvent event) {
        if (feedsAdapter != null && event != null) {
            // The event's gift is passed to the adapter's addGift.
            feedsAdapter.addGift(event.gift);
        }
    }

    // ////////////////////////////////// //////////////////////////////

    /**
     * 建立界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Missing keys read as 0, so a fragment built without newInstance starts with no ids and
        // feed type 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            feedsType = arguments.getInt("feeds_type");
            bbId = arguments.getInt("bb_id", 0);
            classId = arguments.getInt("class_id", 0);
            schoolId = arguments.getInt("school_id", 0);
        }

        // 初始化发表时权限参数
        if (callback != null) {
            // Host-supplied parameters overwrite the arguments, so the host decides what the list
            // shows.
            PostToParam param = callback.getPostParam();
            feedsType = param.dtype;
            bbId = param.bbId;
            classId = param.classId;
            schoolId = param.schoolId;
        }

        View layout = inflater.inflate(R.layout.fragment_feeds_list, container, false);
        pullToRefreshList = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling from either end; the listener below maps down to refresh and up to
        // loadMore.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            // 上拉
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        View loadingLayout = layout.findViewById(R.id.loading_container);
        // This fragment is passed twice as click listener, so PageStateHelper's buttons reach
        // onClick below.
        stateHelper = new PageStateHelper(pullToRefreshList, loadingLayout, this, this);
        
        photoTimeContainer = layout.findViewById(R.id.photo_time_container);
        photoTimeContainer.setVisibility(View.GONE);
        photoDay = (TextView) layout.findViewById(R.id.photo_day);
        photoMonth = (TextView) layout.findViewById(R.id.photo_month);
        
        // 滚动时暂停图片加载
        listView = pullToRefreshList.getRefreshableView();
        // PauseOnScrollListener suspends image loading while scrolling or flinging and forwards
        // every scroll callback to the listener inside it.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // Row 0 is skipped, so the overlay only appears once the list has scrolled
                        // past its first row, and each row is processed once per change of first
                        // row.
                        if (firstVisibleItem != lastPhotoPosition && firstVisibleItem > 0) {
                            Logger.debug("update view " + firstVisibleItem);
                            if (firstVisibleItem > 0) {
                                photoTimeContainer.setVisibility(View.VISIBLE);
                                String curTime = "";
                                // Child 0 is the top visible row. Its inline date is hidden
                                // because the overlay now shows that date.
                                View child = listView.getChildAt(0);
                                if (child != null) {
                                    View timeView = child.findViewById(R.id.photo_time_container);
                                    // The item is taken at firstVisibleItem through the list's own
                                    // adapter, whose positions line up with firstVisibleItem.
                                    Feeds fd = (Feeds) listView.getAdapter().getItem(firstVisibleItem);
                                    if (timeView != null && fd != null) {
                                        lastPhotoPosition = firstVisibleItem;
                                        timeView.setVisibility(View.INVISIBLE);
                                        child.findViewById(R.id.photo_time_p).setVisibility(View.INVISIBLE);
                                        feedsAdapter.ownerGuid = fd.guid;
                                        
                                        curTime = fd.getPhotoTime();
                                        // The first seven characters of the photo time fill the
                                        // month view and everything from index 8 fills the day
                                        // view; character 7 is dropped.
                                        photoDay.setText(curTime.substring(8));
                                        photoMonth.setText(curTime.substring(0, 7));
                                    }
                                }
                                // The second row shows its inline date only if its date differs
                                // from the top row's, so a new day is marked as it scrolls under
                                // the overlay.
                                child = listView.getChildAt(1);
                                if (child != null) {
                                    View timeView = child.findViewById(R.id.photo_time_container);
                                    Feeds fd = (Feeds) listView.getAdapter().getItem(firstVisibleItem + 1);
                                    if (timeView != null && fd != null) {
                                        if (!curTime.equals(fd.getPhotoTime())) {
                                            timeView.setVisibility(View.VISIBLE);
                                            child.findViewById(R.id.photo_time_p).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }));
        // The placeholder sits inside a header container, so hiding it shrinks the header to
        // nothing instead of removing it.
        FrameLayout headerContainer = new FrameLayout(getActivity());
        headerContainer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT));
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_feeds_empty, null);
        String realName = null;
        UserInfo user = UserSession.getMemberInfo();
        if (user != null) {
            // Nickname is preferred, then real name, then the fixed fallback name below.
            realName = TextUtils.isEmpty(user.nickname) ? user.realname : user.nickname;
        }
        if(TextUtils.isEmpty(realName)) realName = "宝宝圈用户";
        TextView feedsTextContent = ((TextView) emptyView.findViewById(R.id.feeds_text_content));
        feedsTextContent.setText(getString(R.string.feeds_item_empty, realName));
        TextView photoDay = (TextView) emptyView.findViewById(R.id.photo_day);
        TextView photoMonth = (TextView) emptyView.findViewById(R.id.photo_month);
        // TimeFormatter gets seconds, hence the division by 1000; its text is split with the same
        // indexes as the overlay.
        String today = TimeFormatter.formatDate(System.currentTimeMillis()/1000);
        photoDay.setText(today.substring(8));
        photoMonth.setText(today.substring(0, 7));
        headerContainer.addView(emptyView);
        // The header is added before setAdapter, so list positions include it.
        listView.addHeaderView(headerContainer);
        emptyView.setVisibility(View.GONE);

        // The adapter keeps the feed type from creation even if a later PostToParam changes
        // feedsType.
        feedsAdapter = new FeedsAdapter(getActivity(), feedsType);
        listView.setAdapter(feedsAdapter);

        postProgress = (TextView) layout.findViewById(R.id.post_progress);
        updatePostProgress();
        // Opens the upload task screen and recomputes the count right away.
        postProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedsTaskActivity.start(getActivity());
                updatePostProgress();
            }
        });
        lastPhotoPosition = -1;
        return layout;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // Only a visible page with an empty adapter loads, so repeated lazy-load calls do not
        // refetch a filled list.
        if (getUserVisibleHint() && feedsAdapter != null) {
            if (feedsAdapter.getCount() <= 0) {
                loadFeeds();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page already visible when its activity is created.
        onLazyLoad();
    }

    private void updatePostProgress() {
        // Counts pending feeds whose taskStatus is not STATUS_FINISHED, the status that triggers a
        // refresh when a FeedsEvent reports it. Nothing changes when no host is attached or no post is
        // running.
        if (callback != null && callback.isPostInProgress()) {
            // Example: three pending feeds, one finished, shows a count of 2; with no unfinished
            // feeds the label hides.
            int count = 0;
            List<Feeds> pendingFeeds = FeedsApi.getAllPendingFeeds();
            for (Feeds feeds : pendingFeeds) {
                if (feeds.taskStatus != TaskBase.STATUS_FINISHED) {
                    ++count;
                }
            }
            if (count == 0) {
                postProgress.setVisibility(View.GONE);
            } else {
                postProgress.setVisibility(View.VISIBLE);
                postProgress.setText(getString(R.string.post_feeds_progress, count));
            }
        }
    }

    private void loadMore() {
        // An empty list falls back to a first-page load instead of paging.
        if (feedsAdapter.getFeedsCount() == 0) {
            loadFeeds();
            // Every branch closes the pull indicator one second later, failed responses included.
            pullToRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.onRefreshComplete();
                }
            }, 1000L);
        } else if (feedsAdapter.hasMore) {
            // The older page is keyed by the adapter's oldest time, its minTime and oldest guid.
            FeedsApi.listFeeds(new ReqListFeeds(feedsType,
                    ReqListFeeds.LIST_OLDER,
                    bbId,
                    classId,
                    schoolId,
                    feedsAdapter.oldestTime,
                    feedsAdapter.minTime,
                    feedsAdapter.oldestGuid), new ResponseCallback<RspListFeeds>() {
                @Override
                public void onResponse(RspListFeeds rsp, ServerError2 error) {
                    if(error==null && rsp!=null){
                        // On success older feeds go through appendFeeds; on error the list is
                        // unchanged.
                        feedsAdapter.appendFeeds(rsp);
                    }
                    pullToRefreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshList.onRefreshComplete();
                        }
                    }, 1000L);
                }
            });
        } else {
            // No more pages: only the indicator is closed.
            pullToRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.onRefreshComplete();
                }
            }, 1000L);
        }
    }

    private void refresh() {
        // With no feeds there is no newest cursor yet, so the first page is loaded instead.
        if (feedsAdapter.getFeedsCount() == 0) {
            loadFeeds();
            pullToRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.onRefreshComplete();
                }
            }, 1000L);
            return;
        }
        // Newer feeds are keyed by the adapter's newest time and guid; the second time is sent as
        // 0.
        ReqListFeeds req = new ReqListFeeds(feedsType,
                ReqListFeeds.LIST_NEWER,
                bbId,
                classId,
                schoolId,
                feedsAdapter.newestTime,
                0L,
                feedsAdapter.newestGuid);
        FeedsApi.listFeeds(req, new ResponseCallback<RspListFeeds>() {
            @Override
            public void onResponse(RspListFeeds rsp, ServerError2 error) {
                // Empty or failed responses leave the list and the overlay as they are.
                if(error==null && rsp!=null && !rsp.dynaarr.isEmpty()){
                    photoTimeContainer.setVisibility(View.GONE);
                    lastPhotoPosition = -1;
                    feedsAdapter.setFeeds(rsp);
                }
                pullToRefreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 1000L);
            }
        });
        // Pending uploads are set right after the request is sent, from FeedsApi.listPendingFeeds
        // for the same request, before the response arrives.
        feedsAdapter.setPendingFeeds(FeedsApi.listPendingFeeds(req));
    }

    private void loadFeeds() {
        // Skipped once feeds are present, and while no id is set, so a list without a target sends
        // no request.
        if (feedsAdapter.getFeedsCount() <= 0 && (bbId!=0 || classId!=0 || schoolId!=0)) {
            emptyView.setVisibility(View.GONE);
            // The loading state replaces the list until the response sets content or error.
            stateHelper.showState(PageStateHelper.STATE_LOADING);
            // LIST_LATEST with an empty cursor asks for the first page. refresh sends LIST_NEWER
            // with the newest cursor, and loadMore sends LIST_OLDER with the oldest.
            ReqListFeeds req = new ReqListFeeds(feedsType,
                    ReqListFeeds.LIST_LATEST,
                    bbId,
                    classId,
                    schoolId,
                    0L,
                    0L,
                    "");
            FeedsApi.listFeeds(req, new ResponseCallback<RspListFeeds>() {
                @Override
                public void onResponse(RspListFeeds rsp, ServerError2 error) {
                    // An error shows the error page only when the adapter holds nothing, pending
                    // feeds included, that could be shown instead.
                    if (error!=null) {
                        if (feedsAdapter.getCount() == 0) {
                            stateHelper.showState(PageStateHelper.STATE_ERROR);
                        }
                    } else if (rsp!=null) { // success
                        photoTimeContainer.setVisibility(View.GONE);
                        lastPhotoPosition = -1;
                        feedsAdapter.setFeeds(rsp);
                        // Both branches show content; only the placeholder header differs, visible
                        // when nothing came back.
                        if (feedsAdapter.getCount() == 0) {
                            stateHelper.showState(PageStateHelper.STATE_CONTENT);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            stateHelper.showState(PageStateHelper.STATE_CONTENT);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // As in refresh, pending uploads matching the request fill the adapter at once.
            feedsAdapter.setPendingFeeds(FeedsApi.listPendingFeeds(req));
        }
    }

    // ////////////////////////////////// OnClickListener //////////////////////////////

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reload button retries the first-page load; loadFeeds's own guard still applies.
        if (id == R.id.btn_reload) {
            loadFeeds();
        } else if (id == R.id.empty_action) {

        }
    }

}
