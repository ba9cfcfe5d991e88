/*
 * A baby's relatives as FriendsData entries in a LinkedList named qyarr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspFriendsList {
	public LinkedList<FriendsData> qyarr;
}
