/*
 * Describes one feed entry as received from the server or restored from the local database, plus
 * the request paths for posting, fetching and deleting entries. genFeedsBean stores the whole
 * object as JSON in a FeedsBean row beside its key columns, and getInstance parses that JSON back
 * and marks the copy as coming from the database. getPhotoTime formats graphtime on first use and
 * keeps the text.
 */
package com.bellarix.UI.server.bean.feeds;

import android.text.TextUtils;

import com.bellarix.UI.dao.model.FeedsBean;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.util.TimeFormatter;

import java.util.ArrayList;

public class Feeds {
    public static final String KEY_GUID = "guid";

    /** 空间动态，“宝贝迷你秀”，dtype=1 */
    public static final int DTYPE_BB = 1;
    /** 班级空间，“班级家园”，dtype=2 */
    public static final int DTYPE_CLASS = 2;
    /** 校园空间，“幼儿园简介”，dtype=3 */
    public static final int DTYPE_SCHOOL = 3;

    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_DELETED = 1;

    public static final int TAG_NORMAL = 0;
    public static final int TAG_CHECKIN = 1;//签到
    public static final int TAG_REPORT = 2;//每日上报

    public static final int FROM_TASK = 4;
    public static final int FROM_DB = 5;
    
    public static final String URL_POST_PHOTO = "mod=bbq&ac=adddynamic&cmdcode=11";
    public static final String URL_POST_GALLERY = "mod=bbq&ac=adddynamic&cmdcode=11&ispl=1";
    public static final String URL_GET = "mod=dynamic&ac=appoint&cmdcode=15";
    
    public static final String URL_DELETE = "mod=bbq&ac=deletedynamic&cmdcode=13";
    
    public String guid;// ID
    public String position;//位置
    public long updatetime;
    public long dateline; // 发布时间
    public long graphtime; // 拍摄照片的时间
    public String strPothoTime;
    public long baobaouid; // 宝宝ID
    public long creuid; // 发布人ID
    public String classname; // 班级
    public long classuid; // 班级
    public String schoolname; // 幼儿园
    public long schoolid; // 幼儿园
    
    public int dtype; // 动态类型
    /**
     * FLAG_NORMAL or FLAG_DELETED.
     */
    public int flag; // 0，正常，1，删除
    public String dynatag; //动态标签
    public boolean isUseOriginal; //是否使用原图
    
    public int ispl;//0无评论 １有评论
    public int commentcount = 0;
    
    public String baobaoname; // 宝宝名字
    
    public int ispajs; // 0，家长时间
    
    public ArrayList<MultiMediaItem> attachinfo;
    
    public String content;
    public long localid = 0; // 本地ＩＤ 根据上传时间有关
    public String crenickname; //发布者的昵称
    public String fbztx; // 头像
    public ArrayList<CommentInfo> reply;
    
    // 关系
    public int gxid;
    public int groupkey;
    public String gxname;
    
    public ArrayList<GiftRecvDetail> countByGift;//赠送礼物总数统计
    public ArrayList<GiftRecvDetail> giftdata;
    
    public int taskStatus;
    public String taskMessage;
    /**
     * Origin marker, FROM_TASK or FROM_DB; it is serialized with everything else, so getInstance
     * must overwrite it after parsing.
     */
    public int from;
    
    /**
     * Every non-transient field, including reply, giftdata and the task fields, goes into the JSON
     * content, so a field added here is stored and restored through that content without a new
     * FeedsBean column.
     */
    public FeedsBean genFeedsBean(){
    	return new FeedsBean(guid, dtype, baobaouid, classuid, schoolid, graphtime, RequestHelper.gson.toJson(this));
    }
    public static Feeds getInstance(FeedsBean beanFeeds){
    	Feeds feeds =RequestHelper.gson.fromJson(beanFeeds.getContent(), Feeds.class);
    	feeds.from = FROM_DB;
    	return feeds;
    }
    
    /**
     * Formats graphtime only when strPothoTime is empty and reuses it afterwards; strPothoTime is
     * itself serialized, so an entry read from the database returns the text stored earlier even
     * if graphtime changed.
     */
    public String getPhotoTime(){
        if(TextUtils.isEmpty(strPothoTime)){
            strPothoTime = TimeFormatter.formatDate(graphtime);
        }
        return strPothoTime;
    }
    
    @Override
    public String toString() {
        return "Feeds [guid=" + guid + ", localid=" + localid + ", dtype=" + dtype + "]";
    }
}
