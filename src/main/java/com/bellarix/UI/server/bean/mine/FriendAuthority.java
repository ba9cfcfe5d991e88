package com.bellarix.UI.server.bean.mine;

import com.bellarix.UI.XltbgApplication;
import com.xlt.bbg.library.R;

/**
 * A relative's authority over a baby (FriendsData.qx): 1 the main admin, 2 an admin, 3 an
 * audience, with the label and badge background the lists show.
 */
public enum FriendAuthority {
	OWNER(1, R.string.fix_family_owner, R.drawable.btn_red_oval),
	ADMIN(2, R.string.fix_family_editr, R.drawable.btn_yellow_oval),
	AUDIENCE(3, R.string.fix_family_viewer, R.drawable.btn_gray_oval);

	private final int id;
	private final int nameId;
	private final int resId;

	FriendAuthority(int id, int nameId, int resId) {
		this.id = id;
		this.nameId = nameId;
		this.resId = resId;
	}

	/** null for an unknown authority. */
	public static FriendAuthority getAuthority(int id) {
		for (FriendAuthority authority : values()) {
			if (authority.id == id) {
				return authority;
			}
		}
		return null;
	}

	public String getName() {
		return XltbgApplication.getInstance().getString(nameId);
	}

	public int getResId() {
		return resId;
	}
}
