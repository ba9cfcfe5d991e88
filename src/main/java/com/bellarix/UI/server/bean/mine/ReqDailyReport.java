/*
 * A baby uid with a year and month, all three set together by the constructor.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReport {
	public int uid; // 宝宝ID
	public int year;
	public int month;

	public ReqDailyReport(int uid, int year, int month) {
		this.uid = uid;
		this.year = year;
		this.month = month;
	}
}
