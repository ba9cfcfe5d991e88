/*
 * Request holding only a class id, set by its single constructor.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReportMessage {
	public int classid;

	public ReqDailyReportMessage(int classid) {
		this.classid = classid;
	}
}
