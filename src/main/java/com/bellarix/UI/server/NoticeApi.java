/*
 * Fetches the notice list from the server and stores each received notice in LocalDatabase. When
 * the request fails, it falls back to the stored notices. The from field on the reply tells the
 * caller the source: 1 for network, 2 for cache.
 */
package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import com.bellarix.UI.dao.model.NoticeBean;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.server.bean.notice.RspListNotice;

import java.util.ArrayList;
import java.util.List;

public class NoticeApi {

	public static void listNotices(final ReqListNotice req,
			final ResponseCallback<RspListNotice> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=messagelist&cmdcode=32", RspListNotice.class,
				new GsonRequest.ResponseListener<RspListNotice>() {

					@Override
					public void onResult(RspListNotice result, ServerError2 error) {

						if (callback != null) {
							// On failure the callback gets the cached notices with from set to 2.
							// The error is cleared only when the cache holds at least one item;
							// otherwise the callback gets an empty reply (arr null) plus the
							// error.
							if (error != null) {
								result = new RspListNotice();
								result.from = 2;
								result.arr = getCachedNotices(req, false);
								if (result.arr != null && !result.arr.isEmpty()) {
									error = null;
								}
							} else if (error == null && result != null
									&& result.arr != null && !result.arr.isEmpty()) {
								// A successful but empty list keeps its default from value and
								// saves nothing.
								result.from = 1;
								// 缓存信息
								for (NoticeInfo item : result.arr) {
									LocalDatabase.getInstance()
											.saveNotice(
													item.genNoticeBean(), true);
								}
							}

							callback.onResponse(result, error);
						}
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static ArrayList<NoticeInfo> getCachedNotices(ReqListNotice req, boolean async) {
		ArrayList<NoticeInfo> arr = null;
		List<NoticeBean> list = LocalDatabase.getInstance().queryNotices(req,
				async);
		// Returns null, not an empty list, when nothing is cached.
		if (list != null && !list.isEmpty()) {
			arr = new ArrayList<NoticeInfo>();
			for (NoticeBean item : list) {
				arr.add(NoticeInfo.getInstance(item));
			}
		}
		return arr;
	}
}
