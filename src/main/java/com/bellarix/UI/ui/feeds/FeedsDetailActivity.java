/*
 * Shows one feed post with its comments, loaded either from the server by guid or from a locally
 * queued upload task, and lets the user comment, reply, share, delete or cancel. The static
 * starters put the id in the intent, and onCreate builds the popup menu, the list with its footer
 * state view and the emoji input panel, then calls loadFeeds or loadTask. The fields replyUid,
 * parentGuid and replyUserName hold the current reply target: onCommentClick sets them, onClick
 * reads them when sending, and hiding the keyboard clears them. EventBus task events redraw a task
 * page, and once the task finishes they switch the page to the published feed by guid.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.CommentService;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListComment;
import com.bellarix.UI.server.cache.FeedsCacheItem;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.adapter.FeedsDetailAdapter;
import com.bellarix.UI.ui.feeds.view.EmojiPanelController;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.ui.widget.ResizeRelativeLayout;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

public class FeedsDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener, FeedsEmojiFragment.OnEmojiconBackspaceClickedListener,
        FeedsDetailAdapter.OnCommentActionListener, EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Its pull mode is disabled in onCreate, so it only serves as the container of listView.
     */
    private PullToRefreshListView pullRefreshList;

    private ListView listView;

    private FeedsDetailAdapter feedsAdapter;

    /**
     * Null while a server fetch is in flight; onClick ignores all clicks until it is set.
     */
    private Feeds feeds;

    /**
     * Drives the loading, empty and error views inside the list footer, not the whole page.
     */
    private PageStateHelper stateHelper;

    /**
     * Reply target: 0 here with a null parentGuid means the next send is a top-level comment.
     */
    private long replyUid;

    private String parentGuid;

    private String replyUserName;

    private PopupWindow menuPopup;

    private View menuView;

    private AlertCommentDialog alertDialog;

    /**
     * Non-null only while the page shows a local task; initActionBarMenu and the FeedsEvent
     * handler use it to tell task pages from server pages.
     */
    private FeedsCacheItem pendingTask;

    private EmojiPanelController commentInputPanel;

    /**
     * Set from the tapped row in onCommentClick as position + 1, so the first row (position 0)
     * gives floor 1.
     */
    private int replyFloor;

    private int replyItemHeight;

    private int commentFlag;

    /**
     * Opens a server feed; the keyboard starts hidden with the emoji container shown.
     */
    public static void startWithFeedsId(Context context, String feedsId) {
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("feeds_id", feedsId);
        context.startActivity(intent);
    }

    /**
     * Same as startWithFeedsId, plus is_comment so the keyboard is shown as soon as the page
     * opens.
     */
    public static void startCommentWithFeedsId(Context context, String feedsId) {
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("feeds_id", feedsId);
        intent.putExtra("is_comment", true);
        context.startActivity(intent);
    }

    /**
     * Opens a local task by id; an id of 0 counts as missing in onCreate.
     */
    public static void startWithTaskId(Context context, long taskId) {
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("task_id", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_detail);

        String feedsId = getIntent().getStringExtra("feeds_id");
        long taskId = getIntent().getLongExtra("task_id", 0);
        boolean isComment = getIntent().getBooleanExtra("is_comment", false);

        // With neither extra there is nothing to show; the return keeps the rest of setup from
        // running on a finishing activity.
        if (TextUtils.isEmpty(feedsId) && taskId == 0) {
            ToastUtil.makeText(XltbgApplication.getInstance(), R.string.feeds_deleted).show();
            finish();
            return;
        }

        initActionBar();

        menuView = LayoutInflater.from(this).inflate(R.layout.popup_feeds_comment_menu, null);

        // Focusable popup sized to input_type_width; the background drawable with a null bitmap
        // lets touches outside close it.
        menuPopup = new PopupWindow(menuView, (int) getResources().getDimension(R.dimen.input_type_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));


        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullRefreshList.getRefreshableView();

        // Pauses image loading during both scroll and fling so the list scrolls without decoding
        // images.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true);
        listView.setOnScrollListener(pauseOnScrollListener);

        // Footer holding the comment state view, at least 400 px tall so the loading or empty hint
        // has room under the feed.
        LinearLayout commentContainer = new LinearLayout(this);
        commentContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        commentContainer.setGravity(Gravity.CENTER);
        commentContainer.setMinimumHeight(400);

        View commentEmptyView = getLayoutInflater().inflate(R.layout.global_load_view, null);
        ImageView emptyButton = (ImageView) commentEmptyView.findViewById(R.id.empty_action);
        emptyButton.setImageResource(R.drawable.main_comment_empty);
        // This activity is the click listener, so the reload button and the empty-state action
        // both arrive in onClick.
        stateHelper = new PageStateHelper(null, commentEmptyView, this, this);
        stateHelper.setEmptyHint(0);
        commentContainer.addView(commentEmptyView);
        listView.addFooterView(commentContainer);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));


        View rootView = findViewById(R.id.root);
        commentInputPanel = new EmojiPanelController(rootView);

        // Hiding the keyboard drops any reply target, so a comment typed afterwards is top-level,
        // and the hint returns to the plain comment text.
        commentInputPanel.setListener(new EmojiPanelController.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                replyUid = 0l;
                parentGuid = null;
                replyUserName = null;

                commentInputPanel.showEmojiContainer();
                commentInputPanel.editText.setHint(getResources().getString(R.string.comment));

            }
        });

        // Comment mode forces the keyboard visible and resizes the window so the input stays above
        // it.
        if (isComment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            commentInputPanel.showKeyboard();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Task pages start with the input closed; server pages show it.
            if (!TextUtils.isEmpty(feedsId))
                commentInputPanel.showEmojiContainer();
            else
                commentInputPanel.closeEmojiContainer();
        }

        findViewById(R.id.comment).setOnClickListener(this);
        ResizeRelativeLayout resizeRelativeLayout = (ResizeRelativeLayout) rootView.findViewById(R.id.chat_resize_panel);
        resizeRelativeLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                Logger.debug(String.format("%d,%d", oldh, h));
            }
        });

        // A feed id wins over a task id when both are present.
        if (!TextUtils.isEmpty(feedsId))
            loadFeeds(feedsId);
        else
            loadTask(taskId);

        // Registered only after setup so event handlers never see uninitialised views;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FeedsEvent feedsEvent) {
        // Only events for the shown local task are handled, matched by its local id.
        // STATUS_FINISHED clears pendingTask before reloading by guid. This stops further task
        // events from applying, and initActionBarMenu then builds the server-feed menu.
        // STATUS_CANCELLED closes the page, and any other status redraws the task feed.
        if (pendingTask != null && feedsEvent != null && feedsEvent.feeds != null &&
                pendingTask.id == feedsEvent.feeds.localid) {
            Feeds currentFeeds = feedsEvent.feeds;
            if (currentFeeds.taskStatus == TaskBase.STATUS_FINISHED) {
                pendingTask = null;
                loadFeeds(currentFeeds.guid);
            } else if (currentFeeds.taskStatus == TaskBase.STATUS_CANCELLED) {
                finish();
            } else {
                feeds = currentFeeds;
                feedsAdapter = new FeedsDetailAdapter(FeedsDetailActivity.this, feeds.dtype);

                feedsAdapter.setOnCommentActionListener(FeedsDetailActivity.this);

                listView.setAdapter(feedsAdapter);

                feedsAdapter.setFeeds(feeds);

                stateHelper.hideStateViews();
            }
        }
    }

    public void onEventMainThread(CommentDeletedEvent commentDeletedEvent) {
        // With one item left in the adapter, the footer switches to STATE_EMPTY, the state
        // loadComments uses for an empty comment list.
        if (feedsAdapter.getCount() == 1) {
            stateHelper.showState(PageStateHelper.STATE_EMPTY);
        }
    }


    /**
     * Rebuilds the task from its LocalDatabase row through TaskBase.create; a missing row shows
     * task_deleted and closes the page. No comments are loaded for a task.
     */
    public void loadTask(long taskId) {
        pendingTask = (FeedsCacheItem) TaskBase.create(
                LocalDatabase.getInstance().loadTask(taskId));

        if (pendingTask == null) {
            ToastUtil.makeText(XltbgApplication.getInstance(), R.string.task_deleted).show();
            finish();
            return;
        }


        feeds = pendingTask.feeds;

        // A task with no feed closes the page without a message.
        if (feeds == null) {
            finish();
        } else {
            // Status and message are copied onto the feed so the adapter can show upload progress
            // or failure.
            feeds.taskStatus = pendingTask.status;
            feeds.taskMessage = pendingTask.message;
            // FROM_TASK marks a feed built from a local task. onClick then cancels the task
            // instead of deleting on the server, and the empty view does not open the input.
            feeds.from = Feeds.FROM_TASK;
            feedsAdapter = new FeedsDetailAdapter(this, feeds.dtype);

            feedsAdapter.setOnCommentActionListener(this);

            listView.setAdapter(feedsAdapter);

            feedsAdapter.setFeeds(feeds);

            // Clears the footer's loading view, since no comment list is fetched for a task.
            stateHelper.hideStateViews();

            initActionBarMenu();
        }
    }

    public void loadFeeds(String feedsId) {
        // Cleared first so the callback's null check accepts this response; once feeds is set,
        // later responses are ignored.
        feeds = null;
        FeedsApi.fetchFeeds(feedsId, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError2 error) {
                onFeedsLoaded((Feeds) response, error);
            }

            public void onFeedsLoaded(Feeds fetchedFeeds, ServerError2 error) {
                // If the response is null without an error, neither branch runs and the page stays
                // as it is.
                if (fetchedFeeds != null && feeds == null) {
                    feeds = fetchedFeeds;
                    feedsAdapter = new FeedsDetailAdapter(FeedsDetailActivity.this, fetchedFeeds.dtype);

                    feedsAdapter.setOnCommentActionListener(FeedsDetailActivity.this);

                    listView.setAdapter(feedsAdapter);

                    feedsAdapter.setFeeds(fetchedFeeds);

                    // Order matters: feeds must be set before loadComments, which reads
                    // feeds.guid.
                    initActionBarMenu();
                    loadComments();

                } else if (error != null && feeds == null) {
                    finish();
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back first folds an open emoji panel back to the container before leaving the page.
        if (commentInputPanel != null && commentInputPanel.isEmojiPanelVisible()) {
            commentInputPanel.showEmojiContainer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getRightImageResId() {
        return R.drawable.feeds_detail_menu_more;
    }

    @Override
    protected void onBackClick() {
        // Closes the keyboard before finishing so it does not stay up over the previous screen.
        if (commentInputPanel != null)
            hideSoftInput(commentInputPanel.editText);
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        // Drops the menu below the right action-bar button.
        menuPopup.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        if (feeds == null)
            return;

        int id = v.getId();
        if (id == R.id.comment) {
            String content = commentInputPanel.editText.getText().toString();
            // Whitespace-only text is not sent.
            if (content.trim().length() == 0)
                return;

            showProgress(R.string.commenting);
            // The third value is 1 only for a reply with both a user id and a parent guid, e.g.
            // replyUid 42 with parentGuid set gives 1; a top-level comment gives 0.
            CommentService.submitComment(
                    new CommentInfo(
                            parentGuid,
                            feeds.guid,
                            replyUid > 0 && !TextUtils.isEmpty(parentGuid) ? 1 : 0,
                            replyUid,
                            replyUserName,
                            content),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(Object response, ServerError2 error) {
                            onCommentSubmitted((CommentInfo) response, error);
                        }

                        public void onCommentSubmitted(CommentInfo commentInfo, ServerError2 error) {
                            dismissProgress();
                            // On success the text is cleared and the new comment is put at index 0
                            // so it shows first; on error only the progress closes and the typed
                            // text is kept.
                            if (error == null) {
                                commentInputPanel.editText.setText("");
                                hideSoftInput(commentInputPanel.editText);
                                commentInputPanel.showEmojiContainer();
                                feedsAdapter.addComment(0, commentInfo);
                                stateHelper.hideStateViews();
                            }
                        }
                    });
        }
        // For task pages the same menu entry reads as cancel instead of delete.
        if (id == R.id.delete) {
            int deleteText = R.string.alter_post_delete;
            if (feeds.from == Feeds.FROM_TASK) {
                deleteText = R.string.alter_post_cancel;
            }

            showConfirmDialog(
                    deleteText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A task is cancelled locally; a server feed is deleted with no
                            // callback, so the page closes without waiting for the result.
                            if (feeds.from == Feeds.FROM_TASK) {

                                if (pendingTask != null)
                                    pendingTask.finish(TaskBase.STATUS_CANCELLED, "");
                            } else {
                                FeedsApi.deleteFeeds(feeds.guid,
                                        null);
                            }
                            finish();
                        }
                    });
            // The popup closes right away while the confirm dialog stays up.
            menuPopup.dismiss();
        }
        if (id == R.id.share) {
            SocialActivity.start(this, feeds);

            menuPopup.dismiss();
        }
        // The reload button in the error footer retries the comment list.
        if (id == R.id.btn_reload) {
            loadComments();
        }
        if (id == R.id.empty_action && feeds != null && feeds.from == 0) {
            commentInputPanel.editText.requestFocus();
            showSoftInputDelayed(commentInputPanel.editText);
        }

    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_detail_title;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji editing is delegated to FeedsEmojiFragment helpers acting on the comment EditText.
        FeedsEmojiFragment.backspace(commentInputPanel.editText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(commentInputPanel.editText, emojicon);
    }

    @Override
    public void onCommentClick(String parentGuid, long toUid, String toUserName, int position, int itemHeight) {
        // Taps without a user id or parent guid are ignored, so a reply is never sent with only
        // half of its target.
        if (toUid > 0 && !TextUtils.isEmpty(parentGuid)) {
            // Only here does a reply target get set; the keyboard-hidden listener is what clears
            // it.
            replyFloor = position + 1;
            replyItemHeight = itemHeight;

            replyUid = toUid;
            replyUserName = toUserName;

            this.parentGuid = parentGuid;
            // Falls back to the plain comment hint when the target has no name.
            commentInputPanel.editText.setHint(TextUtils.isEmpty(replyUserName) ?
                    getResources().getString(R.string.comment) : getResources().getString(R.string.comment_comment_hint, replyUserName));
            commentInputPanel.editText.requestFocus();
            showSoftInputDelayed(commentInputPanel.editText);
        }
    }

    /**
     * Builds the popup for the current page. On a server feed, share is shown, and delete is kept
     * for the creator, for group 1 on DTYPE_BB only with qx 1 or 2, for group 2 on class feeds and
     * for group 3 on class or school feeds; otherwise delete and its divider are hidden. On a task
     * page, share is hidden and delete acts as cancel.
     */
    private void initActionBarMenu() {
        if (feeds == null && pendingTask == null)
            return;

        View shareButton = menuView.findViewById(R.id.share);
        View deleteButton = menuView.findViewById(R.id.delete);
        View divider = menuView.findViewById(R.id.divider);

        // Visibility is reset first because menuView is reused: after a task finishes, loadFeeds
        // calls this again on the same popup.
        deleteButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        if (pendingTask == null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this);
            commentInputPanel.showEmojiContainer();

            // The creator check comes first, so the author can always delete whatever group key
            // the session holds.
            if (feeds.creuid == UserSession.getUid()) {
                deleteButton.setOnClickListener(this);
            } else if (UserSession.getGroupKey() == 1 && feeds.dtype == Feeds.DTYPE_BB) {
                int qx = UserSession.getCurrentQx();

                if (qx != 1 && qx != 2) {
                    deleteButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    deleteButton.setOnClickListener(this);
                }
            } else if (UserSession.getGroupKey() == 2 && feeds.dtype == Feeds.DTYPE_CLASS) {
                deleteButton.setOnClickListener(this);
            } else if (UserSession.getGroupKey() == 3 && (feeds.dtype == Feeds.DTYPE_CLASS || feeds.dtype == Feeds.DTYPE_SCHOOL)) {
                deleteButton.setOnClickListener(this);
            } else {
                deleteButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

        } else {
            // Task pages cannot be shared, and the comment input is closed as well.
            shareButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(this);
            divider.setVisibility(View.GONE);
            commentInputPanel.closeEmojiContainer();
        }
    }

    /**
     * One dialog is built lazily and reused; each call replaces its message and confirm action,
     * and it cannot be cancelled with back, so only its buttons close it.
     */
    private void showConfirmDialog(int message, View.OnClickListener onClickListener) {
        if (alertDialog == null) {
            alertDialog = new AlertCommentDialog(this);
            alertDialog.setTitle(R.string.alter_title_tip);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(android.R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }
            );

        }

        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(android.R.string.yes), onClickListener);

        alertDialog.show();
    }

    private void loadComments() {
        // The footer shows STATE_LOADING while loading. An error shows STATE_ERROR, whose reload
        // button calls this again. An empty or missing list clears the adapter's comments and
        // shows STATE_EMPTY.
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        // The request carries only the feed guid, so feeds must be non-null when this runs.
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.guid = feeds.guid;
        CommentService.listComments(commentInfo, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError2 error) {
                onCommentsLoaded((RspListComment) response, error);
            }

            public void onCommentsLoaded(RspListComment rspListComment, ServerError2 error) {
                if (error != null)
                    stateHelper.showState(PageStateHelper.STATE_ERROR);
                else {
                    // Only a non-empty list counts as comments; null or empty both end in the
                    // empty state.
                    if (rspListComment != null && rspListComment.commentarr != null && rspListComment.commentarr.size() > 0) {
                        feedsAdapter.setComments(rspListComment.commentarr);
                        stateHelper.hideStateViews();
                    } else {
                        feedsAdapter.setComments(null);
                        stateHelper.showState(PageStateHelper.STATE_EMPTY);
                    }
                }
            }
        });
    }

}
