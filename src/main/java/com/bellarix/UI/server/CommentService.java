/*
 * Sends comment requests to the server and reports results on the event bus. Submitting stamps the
 * comment with the current group key and the matching baby, class or school names, then posts it
 * as JSON. A successful reply goes to the caller and is then broadcast as a NoticeEvent. Listing
 * asks for one feed's comments by its guid. Deleting first checks locally whether the current user
 * may remove the comment, sends nothing if not, and on success posts CommentDeletedEvent.
 */
package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.event.NoticeEvent;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListComment;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ClassData;
import com.bellarix.UI.server.bean.user.SchoolData;

import de.greenrobot.event.EventBus;

/**
 * Api for comments
 */
public class CommentService {

    /**
     * Submit a comment
     */
    public static void submitComment(CommentInfo comment, final ResponseCallback<CommentInfo> callback) {
        // Group key 1 fills the baby name and relation fields, 2 the class name and 3 the school
        // name. Any other key sends the comment as given, including its existing groupkey.
        if (UserSession.getGroupKey() == 1) {
            comment.groupkey = 1;
            // With no current baby set, the name fields keep whatever the caller put there.
            BaobaoData bb = UserSession.getCurrentBaby();
            if (bb != null) {
                comment.baobaoname = bb.realname;
                comment.gxname = bb.gxname;
                comment.gxid = bb.gxid;
            }
        } else if (UserSession.getGroupKey() == 2) {
            comment.groupkey = 2;
            ClassData cls = UserSession.getCurrentClass();
            if (cls != null) {
                comment.classname = cls.classname;
            }
        } else if (UserSession.getGroupKey() == 3) {
            comment.groupkey = 3;
            if (UserSession.session != null) {
                SchoolData[] schoolData = UserSession.session.schooldata;
                if (schoolData != null && schoolData.length > 0) {
                    // Only the first schooldata entry is used, even when the session holds several
                    // schools.
                    comment.schoolname = UserSession.session.schooldata[0].realname;
                }
            }
        }
        // The body is the Gson serialization of the whole comment, so every non-null field set on
        // it is sent.
        RequestHelper.requestWithMethod(Method.POST, "mod=comment&ac=comment_up&cmdcode=16", CommentInfo.class, new GsonRequest.ResponseListener<CommentInfo>() {

            @Override
            public void onResult(CommentInfo result, ServerError2 error) {
                // The caller hears first and the event follows; callback is used without a null
                // check here, unlike in deleteComment.
                callback.onResponse(result, error);
                if (error == null && result != null) {
                    NoticeEvent event = new NoticeEvent(result);
                    EventBus.getDefault().post(event);
                }
            }
        }, RequestHelper.gson.toJson(comment));
    }

    /**
     * List comments of a specified feeds
     */
    public static void listComments(CommentInfo comment, final ResponseCallback<RspListComment> callback) {
        JsonObject body = new JsonObject();
        // Only the guid is sent; all other fields of comment are ignored.
        body.addProperty("guid", comment.guid);
        RequestHelper.requestWithMethod(Method.POST, "mod=bbq&ac=getdynamiccomment&cmdcode=20", RspListComment.class, new GsonRequest.ResponseListener<RspListComment>() {

            @Override
            public void onResult(RspListComment result, ServerError2 error) {
                callback.onResponse(result, error);
            }

        }, body.toString());
    }

    /**
     * Delete a specified comment
     */
    public static void deleteComment(int dtype, final CommentInfo comment, final ResponseCallback<Object> callback) {
        boolean canDelete = false;
        // Own comments may always be deleted, whatever the group key or dtype.
        if (comment.uid == UserSession.getUid()) {
            // 可以删除本人的评论
            canDelete = true;
        } else if (UserSession.getGroupKey() == 1 && dtype == Feeds.DTYPE_BB) {
            // 可以删除自己宝宝的评论(需要家长的权限)
            int qx = UserSession.getCurrentQx();
            // Any other qx value, such as 0, leaves canDelete false, so no request is sent.
            if (qx == 1 || qx == 2) {
                canDelete = true;
            }
        } else if (UserSession.getGroupKey() == 2 && dtype == Feeds.DTYPE_CLASS) {
            // 可以删除本班级的评论(老师登录)
            canDelete = true;
        } else if (UserSession.getGroupKey() == 3) {
            // 可以删除本校和属于本校的班级的评论(校园登录)
            if (dtype == Feeds.DTYPE_CLASS || dtype == Feeds.DTYPE_SCHOOL) {
                // Group key 3 may delete for a class or school feed; a baby's feed is refused.
                canDelete = true;
            }
        }
        // When permission is refused the method returns without calling callback, so the caller
        // gets no response at all.
        if (canDelete) {
            JsonObject jsonObject = new JsonObject();
            // Only cguid identifies the comment to the server; guid travels only in the local
            // event.
            jsonObject.addProperty("cguid", comment.cguid);
            String body = jsonObject.toString();
            RequestHelper.requestWithMethod(Method.POST, "mod=comment&ac=comment_del&cmdcode=17", Object.class, new GsonRequest.ResponseListener<Object>() {

                @Override
                public void onResult(Object result, ServerError2 error) {
                    if (callback != null) {
                        callback.onResponse(result, error);
                    }
                    // The event fires on any error-free reply, even a null result, whereas
                    // submitComment also needs a non-null result.
                    if (error == null) {
                        CommentDeletedEvent event = new CommentDeletedEvent(comment.guid, comment.cguid);
                        EventBus.getDefault().post(event);
                    }
                }
            }, body);
        }
    }
}
