package com.bellarix.UI.server.bean.user;

public class UserInfo {
	public long uid;
	/** 1 家长, 2 老师(班级), 3 园长(学校) */
	public int groupkey;
	public String nickname;
	public String realname;
	public String avartar; // 头像
	/** "1" 男, "2" 女 */
	public String gender;
}
