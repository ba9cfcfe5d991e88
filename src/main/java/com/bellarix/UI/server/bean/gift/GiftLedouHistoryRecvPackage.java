package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

/**
 * Reply to cmdcode 59: the changes of the member's beans (乐豆), newest first.
 */
public class GiftLedouHistoryRecvPackage {
    public ArrayList<HistoryData> arr;

    public static class HistoryData {
        public int ledou; // 乐豆变化，负数为支出
        public long dateline; // 时间（秒）
    }
}
