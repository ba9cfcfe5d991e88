package com.bellarix.UI.server.bean.mine;

/**
 * The teacher's badge counts (cmdcode 61).
 */
public class DailyReportMsgNumber {
	public int pztx_num; // 拍照提醒
	public int baogao_num; // 报告
}
