/*
 * Switches the app to a user. It opens that user's local database, starts the task scheduler for
 * the uid and, for a positive uid, refreshes data. A uid of zero or below closes the database
 * instead but still reaches TaskScheduler.start.
 */
package com.bellarix.UI.server;

import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.cache.TaskScheduler;
import com.bellarix.UI.ui.mine.MineDataManager;

/**
 * 管理用户Session相关的信息
 */
public class SessionManager {
    public static void updateUser(long uid) {
        // 切换用户后,打开database
        LocalDatabase.open(uid);
        // 启动任务调度
        TaskScheduler.start(uid);
        // 有效用户时刷新数据
        if (uid > 0) {
            refresh();
        }
    }

    /**
     * 刷新各个ListFragment的数据
     */
    public static void refresh() {
        // 刷新宝宝数据
        refreshBaobao();
        // 切换用户之后清空好友列表
        MineDataManager.getInstance().clearFriends();
    }

    /**
     * 宝宝登录时同步当前宝宝的数据
     */
    public static void refreshBaobao() {
        // Only a baby session (group key 1) that needs no login syncs deleted feeds; other cases
        // do nothing here.
        if (UserSession.getGroupKey() == 1 && !UserSession.isLoginRequired()) {
            BaobaoData baobao = UserSession.getCurrentBaby();
            if (baobao != null) {
                FeedsApi.syncDeletedFeeds(baobao);
            }
        }
    }
}
