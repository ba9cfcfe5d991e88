package com.bellarix.UI.server.bean.gift;

import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.UserInfo;

/**
 * A gift sent to a feed (Feeds.giftdata), or a sender of one gift (cmdcode 53): who sent it
 * (uid, nickname, avatar fbztx), which gift and how many.
 */
public class GiftRecvDetail {
    public String guid; // 动态ID
    public long uid; // 赠送者
    public String nickname;
    public String fbztx; // 赠送者头像
    public int giftid;
    public String imgurl; // 礼物图片
    public int giftcount;

    public GiftRecvDetail() {
    }

    /**
     * The gift just sent by the member: the request's feed and first gift, the member as sender.
     */
    public GiftRecvDetail(ReqSendGift request) {
        this.guid = request.guid;
        this.uid = UserSession.getUid();
        this.nickname = UserSession.getNickname();
        UserInfo member = UserSession.getMemberInfo();
        this.fbztx = member != null ? member.avartar : "";
        if (request.giftdata != null && !request.giftdata.isEmpty()) {
            GiftSendDetail detail = request.giftdata.get(0);
            this.giftid = detail.giftid;
            this.giftcount = detail.giftcount;
            this.imgurl = GiftApi.getGiftImageUrl(detail.giftid);
        }
    }
}
