package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for Tencent MTA's StatService (usage statistics). The statistics service can't be had
 * here, so page resume and pause are reported nowhere: both calls do nothing. Only the members
 * BaseFragmentActivity calls are here.
 */
public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
