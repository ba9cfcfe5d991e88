/*
 * Holds one comment or reply on a feed entry, together with the request paths for listing, posting
 * and deleting comments; getFullGxName builds a display name from the commenter's relation fields
 * and caches it in a public field.
 */
package com.bellarix.UI.server.bean.feeds;

import android.text.TextUtils;

import com.bellarix.UI.server.UserSession;

public class CommentInfo {
    public static final String URL_LIST = "mod=bbq&ac=getdynamiccomment&cmdcode=20";
    public static final String URL_POST = "mod=comment&ac=comment_up&cmdcode=16";
    public static final String URL_DELETE = "mod=comment&ac=comment_del&cmdcode=17";
    
    public static final String KEY_CGUID = "cguid";
    
    public static final int COMMENT_NORMAL = 0;
    public static final int COMMENT_DELETED = 1;
    
    public String cguid;//评论ID
    public String guid;//动态ID
    public long dateline;//创建时间
    public long uid;//评论者的id
    public String nickname;//评论者的昵称
    public String fbztx;//头像
    public int isreplay;//是否是回复的
    
    public long reuid;//如果是回复的 则表示 回复对象的uid
    public String renickname;//当isreplay为0时，此字段值为空
    public String regxname;//关系名称
    public String content;//评论内容 ,如果是回复的 则表示 回复内容
    public int groupkey;//关系类型
    public int gxid;//关系id
    public String gxname;//亲属关系
    
    public String baobaoname;//宝宝名字
    public String schoolname;//幼儿园
    public String classname;//班级
    
    
    /**
     * Holds COMMENT_NORMAL or COMMENT_DELETED.
     */
    public int flag; // 0，正常，1，删除
    
    public String fullgxname;
    /**
     * Computed once and then cached: it starts from nickname, and only when groupkey is 1 and both
     * a relation name and baobaoname are non-empty does it become baobaoname followed by the
     * relation, e.g. baobaoname A with gxname B gives AB. A non-empty gxname is used before the
     * gxid lookup. An empty result is not kept, so it is recomputed on the next call, and fields
     * changed after a non-empty result have no effect unless fullgxname is cleared.
     */
    public String getFullGxName(){
        
        if(TextUtils.isEmpty(fullgxname)){
            fullgxname = nickname;
            if(groupkey == 1){
                String relation;
                if(TextUtils.isEmpty(gxname)){
                    relation = UserSession.getRelationName(gxid);
                }else{
                    relation = gxname;
                }
                
                if(!(TextUtils.isEmpty(relation) || TextUtils.isEmpty(baobaoname))){
                    fullgxname = String.format("%s%s", baobaoname,relation);
                }
            }
        }
        
        return fullgxname;
    }
    
    public CommentInfo(){
        
    }
    public CommentInfo(String cguid,String guid,int isreplay,long reuid,String regxname,String content){
        this.cguid = cguid;
        this.guid = guid;
        this.isreplay =isreplay;
        this.reuid = reuid;
        this.regxname = regxname;
        this.content = content;
    }
}
