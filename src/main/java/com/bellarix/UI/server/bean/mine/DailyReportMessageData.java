package com.bellarix.UI.server.bean.mine;

/**
 * One item of the class's daily report (cmdcode 55). name is one of the daily_report_name entries.
 */
public class DailyReportMessageData {
	public String name;
	public String itemname;
	/** Not sent by the server: the item's icon (a drawable id), set by RspDailyReportMessage.initDatas. */
	public int avatar;
}
