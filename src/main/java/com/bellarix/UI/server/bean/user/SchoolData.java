/*
 * A school's uid, realname and nickname, the entry type of RspLogin.schooldata.
 */
package com.bellarix.UI.server.bean.user;

public class SchoolData {
	public int uid; // 幼儿园ID
	public String realname;
	public String nickname;
}
