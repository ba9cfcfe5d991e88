/*
 * Shows up to four of a feed's comments as reusable rows, each with an avatar and one styled line
 * holding the author, an optional reply target and the text. setComments copies the non-deleted
 * comments into a fresh list and then renders them. Rows are inflated only when more are needed,
 * and they are hidden, never removed, when fewer are. Every row view carries its index into that
 * filtered list as a tag, which the author, reply, avatar, click and long-click handlers use to
 * find their comment.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.server.CommentService;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.ui.feeds.FeedsCommentActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.CommentTextView;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

/**
 * 班级圈list中显示评价
 */
public class CommentContainerLayout extends LinearLayout {

    private static final String SPACE = " ";
    private static final String COLON = ":";
    /* 链接颜色，只从资源中读取一次 */
    private static int linkColor = 0;
    /**
     * Row cap; comments beyond it are not shown.
     */
    private static final int    MAX_COMMENTS = 4;

    private String                      feedGuid;
    private int                         feedType;
    private ArrayList<CommentInfo>      comments;
    private ArrayList<View>             itemViews;
    private LayoutInflater              inflater;
    private Context                     context;

    /**
     * The link color is static, so the first instance reads it from resources and later ones share
     * it; 0 marks it as not yet read.
     */
    public CommentContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemViews = new ArrayList<View>(1);

        if (linkColor == 0) {
            linkColor = this.context.getResources().getColor(R.color.menu_main);
        }
        setOrientation(VERTICAL);
    }

    public CommentContainerLayout(Context context) {
        // The delegated constructor already sets context, the link color and vertical orientation.
        this(context, null);
        this.context = context;
        if (linkColor == 0) {
            linkColor = this.context.getResources().getColor(R.color.menu_main);
        }
    }

    /**
     * comments must not be null. Deleted comments are left out of the shown list and of the
     * index used by the click handlers.
     */
    public void setComments(ArrayList<CommentInfo> comments, String feedGuid, int feedType) {
        
        // A new list keeps the caller's list unchanged and makes the tag indices match only the
        // shown comments; a null argument throws in this loop.
        this.comments = new ArrayList<CommentInfo>();
        for(CommentInfo commentInfo : comments){
            if(commentInfo.flag != CommentInfo.COMMENT_DELETED){
                this.comments.add(commentInfo);
            }
        }
        this.feedGuid = feedGuid;
        this.feedType = feedType;
        // The inflater is taken here, so renderComments must not run before setComments.
        this.inflater = LayoutInflater.from(context);
        updateVisibility();
    }

    private void updateVisibility() {

        // With no comments left after filtering, the whole layout is gone and no rows are touched.
        if (comments == null || comments.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            renderComments();
        }
    }

    private void renderComments() {
        // E.g. six comments give four rows; a later call with two shows rows 0 and 1 and hides
        // rows 2 and 3.
        int total = Math.min(MAX_COMMENTS, comments.size());

        if (itemViews.size() < total) {
            int size = total - itemViews.size();
            for (int i = 0; i < size; i++) {
                // Listeners are attached only when a row is created; reused rows keep them and get
                // new tags in bindComment.
                View layout = inflater.inflate(R.layout.item_feeds_comment, null);
                CommentTextView commentView = (CommentTextView) layout.findViewById(R.id.comment);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                commentView.setLinkTextColor(linkColor);
                addView(layout, params);
                commentView.setOnClickListener(commentClickListener);
                commentView.setOnLongClickListener(commentLongClickListener);
                itemViews.add(layout);
            }
        }

        for (int i = 0; i < total; i++) {

            View itemView = itemViews.get(i);
            itemView.setVisibility(View.VISIBLE);
            CommentTextView commentView = (CommentTextView) itemView.findViewById(R.id.comment);

            CommentInfo commentInfo = comments.get(i);
            bindComment(commentInfo, commentView, i);

            // show user logo
            ImageView userLogo = (ImageView) itemView.findViewById(R.id.user_logo);
            // The avatar carries the same index, read by avatarClickListener.
            userLogo.setTag(i);
            userLogo.setOnClickListener(avatarClickListener);
            ImageLoader.getInstance().displayImage(commentInfo.fbztx, userLogo, ImageOptions.avatarOptions);
        }

        // Extra rows stay in itemViews and in the layout, only hidden, ready for the next call.
        if (itemViews.size() > total) {
            for (int i = total; i < itemViews.size(); i++) {
                View item = itemViews.get(i);
                if (item != null) {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * bind comment text
     * 
     * @param comment
     * @param textView
     * @param pos
     */
    public void bindComment(CommentInfo comment, CommentTextView textView, int pos) {
        // pos becomes the tag read by every click handler. The colon follows the author only when
        // reuid is 0, and the author span covers the name plus that colon. For author "Ann", reuid
        // 0, no reply and content "hi", the text is "Ann: hi" with the link over "Ann:".
        textView.setVisibility(View.VISIBLE);
        textView.setTag(pos);
        String authorName = comment.getFullGxName();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (authorName != null) {
            ssb.append(authorName);
        }
        if (comment.reuid == 0) {
            // insert a colon
            ssb.append(COLON);
        }
        ssb.setSpan(userClickListener, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append who replay
        if (comment.isreplay != 0) {
            // A reply adds the reply word, then regxname, or renickname when regxname is empty,
            // and a colon, with its own span over the name and colon. E.g. "Ann 回复 Bob: hi" links
            // "Ann" and "Bob:".
            ssb.append(SPACE).append("回复").append(SPACE);
            int start = ssb.length();
            ssb.append(TextUtils.isEmpty(comment.regxname) ? comment.renickname : comment.regxname).append(COLON);
            int end = ssb.length();
            ssb.setSpan(replyClickListener, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // append comment content
        String content = comment.content;
        ssb.append(SPACE).append(content);
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }
    
    private CommentTextView.LinkClickListener userClickListener = new CommentTextView.LinkClickListener() {

        @Override
        public void onClick(View widget) {
            // widget is the text view, whose tag is the comment index set in bindComment; the
            // author's uid opens the profile.
            int p = (Integer) widget.getTag();
            CommentInfo cmt = comments.get(p);
            // open user page
            ShowPersonalInfoActivity.startPersonalInfo(context, cmt.uid);
        }
    };
    
    private CommentTextView.LinkClickListener replyClickListener = new CommentTextView.LinkClickListener() {

        @Override
        public void onClick(View widget) {

            // Same lookup, but opens the profile of the reply target, reuid.
            int p = (Integer) widget.getTag();
            CommentInfo cmt = comments.get(p);
            // open user page
            ShowPersonalInfoActivity.startPersonalInfo(context, cmt.reuid);
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            CommentInfo info = comments.get(tag);
            // open user page
            ShowPersonalInfoActivity.startPersonalInfo(context, info.uid);

        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // open comment edit mode
            int[] location = new int[2];
            // fromY is the row's screen y minus the screen y of this layout's grandparent, e.g.
            // 800 − 200 = 600, so at least two parent levels must exist. The comment's uid, full
            // name and cguid go along to FeedsCommentActivity.
            v.getLocationOnScreen(location);
            int[] rootLocation = new int[2];
            View topView = ((View) getParent().getParent());

            topView.getLocationOnScreen(rootLocation);
            int fromY = location[1] - rootLocation[1];
            int tag = (Integer) v.getTag();
            CommentInfo info = comments.get(tag);
            FeedsCommentActivity.start(context, feedType, feedGuid, info.uid,//
                    info.getFullGxName(), info.cguid, fromY);
        }
    };
    
    private View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            
            int tag = (Integer) v.getTag();
            CommentInfo info = comments.get(tag);
            // The feed guid is written onto the comment before CommentService.deleteComment is
            // called with no callback. Returning true consumes the long press, so the click
            // handler does not also run.
            info.guid = feedGuid;
            CommentService.deleteComment(feedType, info, null);
            return true;
        }
    };

    public interface ItemUpdateListener {
        public void onItemUpdate(int position, View view);
    }

}
