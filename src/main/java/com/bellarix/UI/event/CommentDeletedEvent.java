/*
 * Carries the feed guid and comment cguid of a removed comment; CommentService posts it after a
 * delete request returns without error.
 */
package com.bellarix.UI.event;

/**
 * 评论删除事件
 */
public class CommentDeletedEvent {
    public String commentGuid;
    public String commentCguid;

    public CommentDeletedEvent(String guid, String cguid) {
        this.commentGuid = guid;
        this.commentCguid = cguid;
    }
}
