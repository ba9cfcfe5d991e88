package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.feeds.CommentInfo;

/**
 * 评论成功事件: a comment (or reply) was posted; guid is the feed it belongs to.
 */
public class NoticeEvent {
    public String guid;
    public CommentInfo comment;

    /**
     * A null comment leaves guid null.
     */
    public NoticeEvent(CommentInfo comment) {
        this.comment = comment;
        if (comment != null) {
            this.guid = comment.guid;
        }
    }
}
