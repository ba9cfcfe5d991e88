/*
 * Holds another user's profile as public fields, with the user id as a long and every other value,
 * including the counts, as a string, so counts must be parsed before any arithmetic.
 */
package com.bellarix.UI.server.bean.mine;

public class RspOtherPersonal {
	public long uid;
	public String address;
	public String email;
	public String gender;
	public String username;
	public String realname;
	public String mobile;
	public String isqzk;
	public String classname;
	public String gxid;
	public String gxname;
	public String bbq_fdt_num;//发动态数
	public String bbq_pic_num; //晒图数
	public String bbq_ld_num;
	public String nickname; // 昵称
	public String bbq_jifen_num; //积分
	public String schoolname;
	public String telephone;
	public String fbztx;
}
