package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

/**
 * Reply to cmdcode 58: the changes of the member's points, newest first.
 */
public class GiftJifenHistoryRecvPackage {
    public ArrayList<HistoryData> arr;

    public static class HistoryData {
        public int jifen; // 积分变化，负数为支出
        public long dateline; // 时间（秒）
    }
}
