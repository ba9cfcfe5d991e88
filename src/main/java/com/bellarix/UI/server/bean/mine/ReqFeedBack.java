/*
 * Feedback request body that captures app and device details when constructed, so only the phone
 * number and the text come from the caller.
 */
package com.bellarix.UI.server.bean.mine;

import android.os.Build;

import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.DeviceInfo;

public class ReqFeedBack {
    public static final String URL = "mod=bbq&ac=feedback_add&cmdcode=35";

    public String appver;
    public String ostype;
    public String osver;
    public String phonetype;
    public String appid;
    public String appname;
    public String token;
    public String tel;
    public String network;
    public String appsource;
    public String content;
    
    /**
     * appname is the application label resolved through the package manager, which needs the
     * XltbgApplication instance to exist; ostype and appsource are fixed strings, and the token is
     * read from AccountManager at this moment.
     */
    public ReqFeedBack(String tel, String content){
        appver = DeviceInfo.getAppVersion();
        ostype = "android";
        osver = Build.VERSION.RELEASE;
        phonetype = Build.MODEL;
        appid = UserSession.appId;
        appname = XltbgApplication.getInstance().getApplicationInfo().loadLabel(XltbgApplication.getInstance().getPackageManager()).toString();
        token = AccountManager.getInstance().getToken();
        network = DeviceInfo.getNetworkType();
        appsource = "offical";
        this.tel = tel;
        this.content = content;
    }
}
