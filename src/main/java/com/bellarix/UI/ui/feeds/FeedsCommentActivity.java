package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.bellarix.UI.event.StatusEvent;
import com.bellarix.UI.server.CommentService;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.view.EmojiPanelController;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

/**
 * 列表中的快速评论/回复
 * <br/>
 * A see-through screen over the feed list that shows only the comment input bar. It comments on the
 * feed, or replies to one of its comments when a reply target is given, and closes once the comment
 * is sent, when the keyboard is put away or when the dimmed area is tapped. The list adds the new
 * comment on the NoticeEvent that CommentService posts.
 */
public class FeedsCommentActivity extends BaseFragmentActivity implements View.OnClickListener,
        FeedsEmojiFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {

    private static final String EXTRA_FEEDS_TYPE = "feeds_type";
    private static final String EXTRA_FEEDS_ID = "feeds_id";
    private static final String EXTRA_REPLY_UID = "reply_uid";
    private static final String EXTRA_REPLY_NAME = "reply_name";
    private static final String EXTRA_REPLY_CGUID = "reply_cguid";
    private static final String EXTRA_OFFSET_Y = "offset_y";

    private int feedsType;
    private String feedsId;
    private long replyUid;
    private String replyName;
    private String replyCguid;
    private int offsetY;

    private EmojiPanelController commentInputPanel;
    private View inputBar;
    private int lastInputTop = -1;

    /**
     * Comments on the feed feedsId (of list type feedsType). With replyUid above 0 and a replyCguid
     * the comment is a reply to that comment, addressed to replyName. offsetY is how far below the
     * top of its list row the tapped view sits; the list scrolls so that it stays just above the
     * input bar.
     */
    public static void start(Context context, int feedsType, String feedsId, long replyUid, String replyName,
                             String replyCguid, int offsetY) {
        Intent intent = new Intent(context, FeedsCommentActivity.class);
        intent.putExtra(EXTRA_FEEDS_TYPE, feedsType);
        intent.putExtra(EXTRA_FEEDS_ID, feedsId);
        intent.putExtra(EXTRA_REPLY_UID, replyUid);
        intent.putExtra(EXTRA_REPLY_NAME, replyName);
        intent.putExtra(EXTRA_REPLY_CGUID, replyCguid);
        intent.putExtra(EXTRA_OFFSET_Y, offsetY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_comment);

        Intent intent = getIntent();
        feedsType = intent.getIntExtra(EXTRA_FEEDS_TYPE, 0);
        feedsId = intent.getStringExtra(EXTRA_FEEDS_ID);
        replyUid = intent.getLongExtra(EXTRA_REPLY_UID, 0L);
        replyName = intent.getStringExtra(EXTRA_REPLY_NAME);
        replyCguid = intent.getStringExtra(EXTRA_REPLY_CGUID);
        offsetY = intent.getIntExtra(EXTRA_OFFSET_Y, 0);

        if (TextUtils.isEmpty(feedsId)) {
            finish();
            return;
        }

        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);
        commentInputPanel = new EmojiPanelController(rootView);
        commentInputPanel.setListener(new EmojiPanelController.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                // Putting the keyboard away ends the quick comment.
                finish();
            }
        });
        commentInputPanel.editText.setHint(TextUtils.isEmpty(replyName) ?
                getString(R.string.comment) : getString(R.string.comment_comment_hint, replyName));
        findViewById(R.id.comment).setOnClickListener(this);

        // Each time the input bar moves (the keyboard opens or closes) the list is asked to put the
        // tapped row just above it.
        inputBar = findViewById(R.id.emoji_container);
        inputBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollFeedsAboveInput();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInputPanel.showKeyboard();
    }

    private void scrollFeedsAboveInput() {
        int[] location = new int[2];
        inputBar.getLocationOnScreen(location);
        if (location[1] > 0 && location[1] != lastInputTop) {
            lastInputTop = location[1];
            // FeedsListFragment puts the row of feedsId with its top at this screen y.
            EventBus.getDefault().post(new StatusEvent(feedsType, feedsId, null, location[1] - offsetY));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root) {
            hideSoftInput(commentInputPanel.editText);
            finish();
        } else if (id == R.id.comment) {
            submitComment();
        }
    }

    private void submitComment() {
        String content = commentInputPanel.editText.getText().toString();
        // An empty or blank comment is not sent.
        if (content.trim().length() == 0) {
            return;
        }

        showProgress(R.string.commenting);
        CommentService.submitComment(
                new CommentInfo(
                        replyCguid,
                        feedsId,
                        replyUid > 0 && !TextUtils.isEmpty(replyCguid) ? 1 : 0,
                        replyUid,
                        replyName,
                        content),
                new ResponseCallback<CommentInfo>() {
                    @Override
                    public void onResponse(CommentInfo commentInfo, ServerError2 error) {
                        dismissProgress();
                        if (error == null) {
                            commentInputPanel.editText.setText("");
                            hideSoftInput(commentInputPanel.editText);
                            finish();
                        } else if (!TextUtils.isEmpty(error.getMessage())) {
                            // The typed text stays for another try.
                            Toast.makeText(FeedsCommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (commentInputPanel != null && commentInputPanel.isEmojiPanelVisible()) {
            commentInputPanel.showEmojiContainer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        FeedsEmojiFragment.backspace(commentInputPanel.editText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(commentInputPanel.editText, emojicon);
    }
}
