package com.bellarix.UI.server.bean.mine;

import com.bellarix.UI.ui.mine.MineDataManager;

import java.util.ArrayList;

public class RspDailyReportMessage {
	public ArrayList<DailyReportMessageData> arrdata;

	/**
	 * Gives each item the icon of the daily report of its name (0 for an unknown name).
	 */
	public void initDatas() {
		if (arrdata != null) {
			for (DailyReportMessageData item : arrdata) {
				DailyReportItem report = MineDataManager.getInstance().getDailyReport(item.name);
				item.avatar = report != null ? report.iconId : 0;
			}
		}
	}
}
