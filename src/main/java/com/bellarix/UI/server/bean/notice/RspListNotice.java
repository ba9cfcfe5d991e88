package com.bellarix.UI.server.bean.notice;

import java.util.ArrayList;

public class RspListNotice {
	/** Not sent by the server: 1 the list came from the server, 2 from the local cache. */
	public int from;
	public ArrayList<NoticeInfo> arr;

	public RspListNotice() {

	}
}
