package com.bellarix.UI.server.bean.mine;

import java.util.ArrayList;

/**
 * A baby's month of daily reports (cmdcode 47): arr flags each day (index 0 = the 1st) that has a
 * report, arrdata holds the reports.
 */
public class RspDailyReport {
	public int[] arr;
	public ArrayList<DailyReportData> arrdata;

	public RspDailyReport() {

	}
}
