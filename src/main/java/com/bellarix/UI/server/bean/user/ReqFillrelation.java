/*
 * Holds a relation id and name, a nickname and a baby uid, all four set by the single constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqFillrelation {
	public int gxid;
	public String gxname;
	public String nickname;
	public int baobaouid;

	public ReqFillrelation(int gxid, String gxname, String nickname, int baobaouid) {
		this.gxid = gxid;
		this.gxname = gxname;
		this.nickname = nickname;
		this.baobaouid = baobaouid;
	}
}
