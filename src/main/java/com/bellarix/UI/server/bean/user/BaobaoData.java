package com.bellarix.UI.server.bean.user;

import java.io.Serializable;

/**
 * A baby as the login reply (baobaodata), the baby list (cmdcode 44) and the invitation code
 * (cmdcode 2) send it. Serializable, because DailyReportActivity passes it in an Intent.
 */
public class BaobaoData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int uid; // 宝宝ID
	public int classuid; // 班级ID
	public int schooluid; // 幼儿园ID
	public String realname; // 宝宝名字
	public String avartar; // 头像
	public String classname;
	public String schoolname;

	public int gxid; // 关系id
	public String gxname; // 关系名称
	public int qx; // 权限, 1 管理员
	public int isqzk; // 是否开通亲子卡

	public int birthyear;
	public int birthmonth;
	public int birthday;
	public int gender; // 1 男孩

	/** Not sent by the server: filled from the birth date (UserSession.fillBabyAges). */
	public String age;
}
