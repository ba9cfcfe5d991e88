/*
 * Converts a notice to and from a NoticeBean with the shared Gson. getInstance rebuilds every
 * field from the bean's JSON. genNoticeBean writes the whole object as JSON and also passes id,
 * tstype and dateline to the bean as separate values, so those three are stored twice.
 */
package com.bellarix.UI.server.bean.notice;

import com.bellarix.UI.dao.model.NoticeBean;
import com.bellarix.UI.server.RequestHelper;

public final class NoticeInfo {
	public static final int NOTICE_TYPE_FEEDS = 1;
	public static final int NOTICE_TYPE_HOME = 2;

	public Long id;
	public Integer tstype;
	public Long dateline;

	public int omode;
	public String avatar;
	public Long ruid;
	public Long srcuid;
	public String nickname;
	public Long ntype;
	public Long ts_id;
	public Long ptype;
	public String url;
	public String content;
	public String imgurl;

	public NoticeInfo() {

	}

	public static NoticeInfo getInstance(NoticeBean entity) {
		return RequestHelper.gson.fromJson(entity.getJson(), NoticeInfo.class);
	}

	public NoticeBean genNoticeBean() {
		return new NoticeBean(id, tstype, dateline, RequestHelper.gson.toJson(this));
	}
}
