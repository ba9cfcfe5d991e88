package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's CrashReport (crash reporting). Bugly's init sends reports to
 * Tencent's servers, a service that can't be had here, so this stand-in only notes the call in
 * the log and reports nothing. Only the member the app calls (TeacherApplication) is here.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    /**
     * Notes the app id and debug flag; no crash handler is installed and nothing is sent.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug + " (stand-in: nothing is reported)");
    }
}
