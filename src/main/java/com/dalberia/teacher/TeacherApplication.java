/*
 * Sets the shared UserSession identifiers, runs the base application startup, starts Bugly crash
 * reporting and registers a login-state listener that relaunches the welcome screen with the new
 * state.
 */
package com.dalberia.teacher;

import com.dalberia.teacher.ui.WelcomeActivity;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.UserSession;
import com.tencent.bugly.crashreport.CrashReport;

public class TeacherApplication extends XltbgApplication {

    @Override
    public void onCreate() {
        UserSession.appId = "1021";
        UserSession.wechatAppId = "YOUR_WECHAT_APP_ID";
        UserSession.qqAppId = "YOUR_QQ_APP_ID";
        UserSession.qqAppKey = "YOUR_QQ_APP_KEY";

        // Runs only after the UserSession identifiers above are assigned.
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        UserSession.setListener(new UserSession.UserStateListener() {

            @Override
            public void onStateChanged(boolean logined) {
                WelcomeActivity.launch(logined);
            }
        });
    }

}
