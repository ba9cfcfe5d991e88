package com.bellarix.UI.server.bean.mine;

/**
 * A baby's details to change (cmdcode 36).
 */
public class ReqBabyInfo {
	public int baobaouid;
	public String realname;
	public int gender; // 1 男孩, 2 女孩
	public int birthyear;
	public int birthmonth;
	public int birthday;
}
