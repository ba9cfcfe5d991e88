package com.bellarix.UI.server.bean.mine;

/**
 * A baby's relatives (cmdcode 29), or one relative of it to remove (30) or change (31).
 */
public class ReqFriendsList {
	public int baobaouid;
	public long uid;
	public int gxid;
	public String gxname;
	public String nickname;
	public int qx;

	public ReqFriendsList(int baobaouid) {
		this.baobaouid = baobaouid;
	}

	public ReqFriendsList(int baobaouid, long uid) {
		this.baobaouid = baobaouid;
		this.uid = uid;
	}

	public ReqFriendsList(int baobaouid, long uid, int gxid, String gxname, String nickname, int qx) {
		this.baobaouid = baobaouid;
		this.uid = uid;
		this.gxid = gxid;
		this.gxname = gxname;
		this.nickname = nickname;
		this.qx = qx;
	}
}
