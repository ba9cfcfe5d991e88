package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Umeng's UmengUpdateAgent (com.umeng.update; no registry serves it). The update
 * service, which tells whether a newer version of the app is published, can't be had here, so a
 * check never finds an update: update() reports status 1 (no update) to the listener. The outcome
 * is posted to the main thread, as the answer of a real check arrives later. With no listener,
 * nothing is shown (there is never an update to pop up). Only the members the app calls are here.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdate";
    private static final int STATUS_NO_UPDATE = 1;

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    /**
     * Whether a check is made only on Wi-Fi. The app always asks for false (check on any network),
     * and the stand-in checks on any network, so the setting is not kept.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** Whether an update found is shown in a dialog at once; none is ever found here. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Checks for an update and reports the outcome to the listener set at this moment. */
    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        final int status = STATUS_NO_UPDATE;
        Log.i(TAG, "update check: status " + status + " (autoPopup " + updateAutoPopup + ")");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(status, null);
            }
        });
    }

    /**
     * Shows the dialog offering the update the response describes. The stand-in never finds an
     * update, so there is no response to show, and nothing is shown.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.i(TAG, "showUpdateDialog: no update to show");
    }
}
