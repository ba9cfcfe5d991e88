/*
 * Describes a notice list request: the query string with its command code, one of the three list
 * modes, and a dateline for that mode.
 */
package com.bellarix.UI.server.bean.notice;

public class ReqListNotice {
	public static final String URL = "mod=member&ac=messagelist&cmdcode=32";
	/*** 以mode请求获取最新的消息 */
	public static final int LIST_LATEST = 0;
	public static final int LIST_NEWER = 1;
	public static final int LIST_OLDER = 2;

	public int type;
	public long dateline;

	public ReqListNotice(int type, long dateline) {
		super();
		this.type = type;
		this.dateline = dateline;
	}
}
