package com.bellarix.UI.server.bean.mine;

/**
 * A relative of a baby (cmdcode 29). gxid and qx are sent as text.
 */
public class FriendsData {
	public long uid;
	public String avatar;
	public String nickname;
	public String gxid; // 关系id
	public String gxname; // 关系名称
	public String qx; // 权限, see FriendAuthority
	public int visit_count; // 访问次数
	public long last_visit; // 最近访问时间（秒）
	public String fbdt_num; // 发动态数
	public String pic_num; // 晒图数
	public String qzb_flag; // "1" 已购买亲子包

	/** The authority from qx; 3 (an audience, the default) when qx is not a number. */
	public int getAuthority() {
		try {
			return Integer.parseInt(qx.trim());
		} catch (Exception e) {
			return 3;
		}
	}

	/** The relation id from gxid; -1 (none) when gxid is not a number. */
	public int getRelationId() {
		try {
			return Integer.parseInt(gxid.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public String getAuthorityName() {
		FriendAuthority authority = FriendAuthority.getAuthority(getAuthority());
		return authority != null ? authority.getName() : "";
	}

	public long getLastVisit() {
		return last_visit;
	}
}
