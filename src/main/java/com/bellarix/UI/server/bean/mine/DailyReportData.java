package com.bellarix.UI.server.bean.mine;

import java.io.Serializable;

/**
 * One day's report of a baby (RspDailyReport.arrdata). Serializable, because
 * DailyReportDetailActivity receives it in an Intent.
 */
public class DailyReportData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String datetime; // yyyyMMdd
	public String zaocan; // 早餐
	public String zhongcan; // 午餐
	public String wushui; // 午睡
	public String heshui; // 喝水
	public String xxzd; // 学习
	public String qingxu; // 情绪
	public String jkzk; // 健康状况
	public String qt; // 其他（老师备注）
}
