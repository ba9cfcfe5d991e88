package com.umeng.update;

/**
 * Stand-in for Umeng's UmengUpdateListener (see UmengUpdateAgent): the outcome of an update check.
 * Status 0 = an update exists, 1 = no update, 2 = not on Wi-Fi while the check is Wi-Fi only,
 * 3 = timed out.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
