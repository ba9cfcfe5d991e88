/*
 * Groups the client calls whose replies the caller gets through a ResponseCallback. Apart from
 * uploadPersonal, each method picks a query string made of mod, ac and a cmdcode, serializes its
 * request bean to JSON with Gson, sends it by POST through RequestHelper.requestWithMethod, and
 * forwards the listener's response and error unchanged to the callback. uploadPersonal instead
 * passes a URL, files and form fields to RequestHelper.upload. Several methods share the same
 * request or response beans, so changing one of those classes changes the body or parsing of every
 * call that uses it. No method keeps state between calls.
 */
package com.bellarix.UI.server;

import com.bellarix.UI.server.bean.mine.DailyReportMsgNumber;
import com.bellarix.UI.server.bean.mine.ReqAppVersion;
import com.bellarix.UI.server.bean.mine.ReqBabyInfo;
import com.bellarix.UI.server.bean.mine.ReqDailyReport;
import com.bellarix.UI.server.bean.mine.ReqDailyReportMessage;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.ReqFeedBack;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.ReqGoodsReceive;
import com.bellarix.UI.server.bean.mine.ReqInviteCode;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.ReqPhotoRemind;
import com.bellarix.UI.server.bean.mine.RspAppVersion;
import com.bellarix.UI.server.bean.mine.RspDailyReport;
import com.bellarix.UI.server.bean.mine.RspDailyReportMessage;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.server.bean.mine.RspGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspPhotoRemind;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.server.bean.user.BaobaoData;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MineApi 
 * @Description: 请求接口
 */
public class MineApi {

    /**
     * @Title: getFriendsList 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getFriendsList(ReqFriendsList req, final ResponseCallback<RspFriendsList> callback) {
        int method = GsonRequest.Method.POST;
        // The same ReqFriendsList class is also the body of editFriend and deleteFriend, which
        // differ only in ac and cmdcode, so whatever fields the caller fills are serialized and
        // sent by all three.
        String url = "mod=qyt&ac=qytlist&cmdcode=29";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspFriendsList.class,
                new GsonRequest.ResponseListener<RspFriendsList>() {
                    @Override
                    public void onResult(RspFriendsList response, ServerError2 rspErr) {               
                        // The callback must handle a null response, since the error and response
                        // pair is forwarded exactly as the listener received it.
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }    

    /**
     * @Title: uploadPersonal 
     * @param url
     * @param formName
     * @param file
     * @param req
     * @param callback 
     * @return: void
     */
    public static void uploadPersonal(String url, String formName, List<File> file, Map<String, String> req, final ResponseCallback<RspUploadPersonal> callback) {        
        // The only call not built on requestWithMethod: the URL comes from the caller instead of a
        // fixed query string, and url, formName, the file list and the field map are passed to
        // RequestHelper.upload as given, with no request bean serialized by Gson.
        RequestHelper.upload(url, formName, file, req, RspUploadPersonal.class, new GsonRequest.ResponseListener<RspUploadPersonal>() {
            @Override
            public void onResult(RspUploadPersonal response, ServerError2 rspErr) {               
                callback.onResponse(response, rspErr);
            }            
        });
    }

    /**
     * @Title: modifyPersonalInfo 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void modifyPersonalInfo(ReqPersonalInfo req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // Uses ac=modinfo with cmdcode 7; modifyBabyInfo below sends a different bean under
        // ac=mod_userinfo with cmdcode 36 but decodes into the same RspPersonalInfo class.
        String url = "mod=member&ac=modinfo&cmdcode=7";

        RequestHelper.requestWithMethod(
                method,
                url,
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    } 
    
    /**
     * @Title: modifyBabyInfo 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void modifyBabyInfo(ReqBabyInfo req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // The body is a ReqBabyInfo, while the reply shares RspPersonalInfo with
        // modifyPersonalInfo and the other calls that decode into it.
        String url = "mod=member&ac=mod_userinfo&cmdcode=36";

        RequestHelper.requestWithMethod(
                method,
                url,
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    } 

    /**
     * @Title: editFriend 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void editFriend(ReqFriendsList req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 31; deleteFriend below uses cmdcode 30 with the same request and response
        // classes, so only the ac and cmdcode tell the server which action to take.
        String url = "mod=qyt&ac=editqyt&cmdcode=31";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    } 
    
    /**
     * @Title: deleteFriend 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void deleteFriend(ReqFriendsList req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // Same request bean as getFriendsList and editFriend; the reply is decoded into
        // RspPersonalInfo, like most calls in this class that change data.
        String url = "mod=qyt&ac=deleteqyt&cmdcode=30";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    } 
    
    /**
     * @Title: requestInviteCode 
     * @param req
     * @param callback 
     * @return: void
     */ 
    public static void requestInviteCode(ReqInviteCode req, final ResponseCallback<BaobaoData> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 2; the reply is decoded into BaobaoData, a bean from the user package, unlike
        // the mine package beans used by the other calls here.
        String url = "mod=member&ac=requestcode&cmdcode=2";

        RequestHelper.requestWithMethod(
                method, 
                url,
                BaobaoData.class,
                new GsonRequest.ResponseListener<BaobaoData>() {
                    @Override
                    public void onResult(BaobaoData response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getLastAppVersion 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getLastAppVersion(ReqAppVersion req, final ResponseCallback<RspAppVersion> callback) {
        int method = GsonRequest.Method.POST;
        // This string is already an absolute address carrying its own query and no cmdcode, unlike
        // the bare query strings of the other methods, and it is passed to requestWithMethod in
        // the same way.
        String url = "https://www.service.example/mobile.php?mod=download&ac=getLastVer&solfcode=AZKHD";
        
        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspAppVersion.class,
                new GsonRequest.ResponseListener<RspAppVersion>() {
                    @Override
                    public void onResult(RspAppVersion response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * 退出登录
     *
     * @Title: logout
     * @param req
     * @param callback
     * @return: void
     */
    public static void logout(ReqExitLogin req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 37 with ReqExitLogin as the body; modifyToken builds the same bean class from a
        // token string.
        String url = "mod=member&ac=logout&cmdcode=37";
        
        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getMonthlyReport 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getMonthlyReport(ReqDailyReport req, final ResponseCallback<RspDailyReport> callback) {
        int method = GsonRequest.Method.POST;
        // Sends ReqDailyReport and decodes into RspDailyReport under ac=bbmonthdata, cmdcode 47.
        String url = "mod=jkda&ac=bbmonthdata&cmdcode=47";
        
        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspDailyReport.class,
                new GsonRequest.ResponseListener<RspDailyReport>() {
                    @Override
                    public void onResult(RspDailyReport response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getAddress 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getAddress(ReqGoodsReceive req, final ResponseCallback<RspGoodsReceive> callback) {
        int method = GsonRequest.Method.POST;
        // getAddress, addAddress and updateAddress all send ReqGoodsReceive, with cmdcodes 50, 51
        // and 52; only this one decodes into RspGoodsReceive, the other two into RspPersonalInfo.
        String url = "mod=member&ac=address&cmdcode=50";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspGoodsReceive.class,
                new GsonRequest.ResponseListener<RspGoodsReceive>() {
                    @Override
                    public void onResult(RspGoodsReceive response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: addAddress 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void addAddress(ReqGoodsReceive req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // Same request bean as getAddress, so a change to ReqGoodsReceive alters the body of all
        // three address calls.
        String url = "mod=member&ac=add_address&cmdcode=51";

        RequestHelper.requestWithMethod(
                method,
                url,
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: updateAddress 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void updateAddress(ReqGoodsReceive req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // Differs from addAddress only in ac and cmdcode; the reply type is the same.
        String url = "mod=member&ac=update_address&cmdcode=52";

        RequestHelper.requestWithMethod(
                method,
                url,
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getOtherPersonalInfo 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getOtherPersonalInfo(ReqPersonalInfo req, final ResponseCallback<RspOtherPersonal> callback) {
        int method = GsonRequest.Method.POST;
        // Sends the same ReqPersonalInfo bean as modifyPersonalInfo, but under cmdcode 40 and
        // decoded into RspOtherPersonal.
        String url = "mod=member&ac=personal_info&cmdcode=40";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspOtherPersonal.class,
                new GsonRequest.ResponseListener<RspOtherPersonal>() {
                    @Override
                    public void onResult(RspOtherPersonal response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getDayReport 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getDayReport(ReqDailyReportMessage req, final ResponseCallback<RspDailyReportMessage> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 55; ReqDailyReportMessage is also the body of getTeacherReportNumber, which
        // decodes the reply into DailyReportMsgNumber instead.
        String url = "mod=bbq&ac=dayreport&cmdcode=55";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspDailyReportMessage.class,
                new GsonRequest.ResponseListener<RspDailyReportMessage>() {
                    @Override
                    public void onResult(RspDailyReportMessage response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: getPhotoRemind 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void getPhotoRemind(ReqPhotoRemind req, final ResponseCallback<RspPhotoRemind> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 56, with its own request and response beans, ReqPhotoRemind and RspPhotoRemind.
        String url = "mod=member&ac=photoreminder&cmdcode=56";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspPhotoRemind.class,
                new GsonRequest.ResponseListener<RspPhotoRemind>() {
                    @Override
                    public void onResult(RspPhotoRemind response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: addFeedback 
     * @param req
     * @param callback 
     * @return: void
     */
    public static void addFeedback(ReqFeedBack req, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 35; the ReqFeedBack body is serialized by Gson like every other bean here, and
        // the reply is read into RspPersonalInfo.
        String url = "mod=bbq&ac=feedback_add&cmdcode=35";

        RequestHelper.requestWithMethod(
                method, 
                url, 
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {               
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
    
    /**
     * @Title: modifyToken 
     * @param newToken
     * @param callback 
     * @return: void
     */
    public static void modifyToken(String newToken, final ResponseCallback<RspPersonalInfo> callback) {
        int method = GsonRequest.Method.POST;
        String url = "mod=bbq&ac=mod_token&cmdcode=57";
        // The token string is wrapped in a ReqExitLogin, the same bean class logout sends, so the
        // body is that bean's JSON form.
        ReqExitLogin reqToken = new ReqExitLogin(newToken);

        RequestHelper.requestWithMethod(
                method,
                url,
                RspPersonalInfo.class,
                new GsonRequest.ResponseListener<RspPersonalInfo>() {
                    @Override
                    public void onResult(RspPersonalInfo response, ServerError2 rspErr) {
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(reqToken));
    }
    
    /**
     * 老师获取家长每日统计
     * @param req
     * @param callback
     */
    public static void getTeacherReportNumber(ReqDailyReportMessage req, final ResponseCallback<DailyReportMsgNumber> callback) {
        int method = GsonRequest.Method.POST;
        // cmdcode 61; it sends the same request bean as getDayReport but decodes the reply into
        // DailyReportMsgNumber.
        String url = "mod=member&ac=jiaoshi_dailyreport&cmdcode=61";

        RequestHelper.requestWithMethod(
                method,
                url,
                DailyReportMsgNumber.class,
                new GsonRequest.ResponseListener<DailyReportMsgNumber>() {
                    @Override
                    public void onResult(DailyReportMsgNumber response, ServerError2 rspErr) {
                        // As in the other methods, the response and error are forwarded unchanged,
                        // so a failure gives the callback a null DailyReportMsgNumber.
                        callback.onResponse(response, rspErr);
                    }
                },
                RequestHelper.gson.toJson(req));
    }
     
    
}
