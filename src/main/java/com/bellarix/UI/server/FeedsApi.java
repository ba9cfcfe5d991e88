/*
 * Connects feed screens to the server and the local store. New posts go to TaskScheduler as
 * FeedsCacheItem tasks. Listings and single fetches read LocalDatabase first, then POST to the
 * server and write the results back into the cache. Pending tasks are turned back into Feeds
 * marked FROM_TASK, so lists can show unsent posts next to server items. A deletion is applied
 * locally before it is sent, and syncDeletedFeeds prunes cached feeds the server reports deleted
 * since a per-baby timestamp kept in AccountManager. File uploads share one lazily built
 * UploadManager that is rebuilt when the server address changes.
 */
package com.bellarix.UI.server;

import com.android.volley.Request.Method;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.dao.model.FeedsBean;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.TokenEvent;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.feeds.RspPostFeeds;
import com.bellarix.UI.server.bean.feeds.RspSyncFeeds;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ClassData;
import com.bellarix.UI.server.cache.FeedsCacheItem;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.server.cache.TaskScheduler;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.ToastUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points for feed posting, the local feed cache, deletion sync and file upload; every
 * request here goes through RequestHelper as a POST with a JSON body.
 */
public class FeedsApi {
	/**
	 * One shared UploadManager serves every uploadFile call. It is made for the server address
	 * (RequestHelper.getServerUrl()) it was built with: with the app's own address the SDK finds
	 * its upload host itself; with another one (a server of ours) the photos go to that host.
	 */
	private static UploadManager uploadManager;
	/**
	 * Server address the current uploadManager was built for. getUploadManager compares it with
	 * RequestHelper.getServerUrl() to decide whether to rebuild, and sets it only after a new
	 * manager exists.
	 */
	private static String uploadServer;

	/**
	 * Resumes a stored task by feeds.localid when one exists, otherwise queues a fresh item. A
	 * stored item at STATUS_FINISHED is only reported through FeedsEvent and never resubmitted.
	 */
	public static void enqueueFeeds(Feeds feeds) {
		// 继续队列里的发送
		FeedsCacheItem item = (FeedsCacheItem) TaskBase.create(LocalDatabase.getInstance().loadTask(feeds.localid));
		// With no stored task for this localid, a new task wraps the given feeds. A stored task
		// keeps its own feeds, and the argument is then ignored.
		if (item == null) {
			item = new FeedsCacheItem(feeds);
		} else {
			if (item.status.intValue() == TaskBase.STATUS_FINISHED) {// 不再重新上传
				EventBus.getDefault().post(new FeedsEvent(item));
				return;
			}
			// 继续等待上传
			item.status = TaskBase.STATUS_PENDING;
			// Whatever status it held before, the task is resubmitted as pending with its retry
			// counter cleared.
			item.retryCount = 0;
		}
		TaskScheduler.resubmit(item);
	}

	/**
	 * Stamps the current group onto feeds before queuing it as a new task. Group 1 takes the
	 * current baby's names, 2 the class name and 3 the school name. Any other key leaves groupkey
	 * untouched, and a missing baby or class leaves those name fields as they were.
	 */
	public static void saveFeedsWithGroup(Feeds feeds) {
		// 指定groupkey
		if (UserSession.getGroupKey() == 1) {
			feeds.groupkey = 1;
			BaobaoData baby = UserSession.getCurrentBaby();
			if (baby != null) {
				feeds.baobaoname = baby.realname;
				feeds.gxname = baby.gxname;
				feeds.gxid = baby.gxid;
			}
		} else if (UserSession.getGroupKey() == 2) {
			feeds.groupkey = 2;
			ClassData curClass = UserSession.getCurrentClass();
			if (curClass != null) {
				feeds.classname = curClass.classname;
			}
		} else if (UserSession.getGroupKey() == 3) {
			feeds.groupkey = 3;
			// Only the first school entry is used, and only when the session and its schooldata
			// list are present and non-empty.
			if (UserSession.session != null && UserSession.session.schooldata != null && UserSession.session.schooldata.length > 0) {
				feeds.schoolname = UserSession.session.schooldata[0].realname;
			}
		}
		// Unlike enqueueFeeds, this always creates a fresh FeedsCacheItem, so no stored task is
		// looked up or resumed.
		TaskScheduler.resubmit(new FeedsCacheItem(feeds));
	}

	/**
	 * Sends feeds directly, without the task queue. With ispl 1 the query becomes
	 * mod=bbq&ac=adddynamic&cmdcode=11&ispl=1. The callback runs before the success toast, and the
	 * toast appears even when callback is null.
	 */
	public static void postFeeds(final Feeds feeds, final ResponseCallback<RspPostFeeds> callback) {
		String api = "mod=bbq&ac=adddynamic&cmdcode=11";
		if (feeds.ispl == 1) {
			api = api + "&ispl=1";
		}
		RequestHelper.requestWithMethod(Method.POST, api, RspPostFeeds.class, new GsonRequest.ResponseListener<RspPostFeeds>() {
			@Override
			public void onResult(RspPostFeeds r, ServerError2 e) {
				if (callback != null) {
					callback.onResponse(r, e);
				}
				if (e == null) {
					ToastUtil.makeText(XltbgApplication.getContext(), R.string.post_success_hint, Toast.LENGTH_LONG).show();
				}
			}
		}, RequestHelper.gson.toJson(feeds));
	}

	public static Feeds getFeeds(String guid) {
		FeedsBean bean = LocalDatabase.getInstance().loadFeed(guid, false);
		// Local cache only; returns null when guid is not stored.
		return bean != null ? Feeds.getInstance(bean) : null;
	}

	/**
	 * Returns active feed tasks as Feeds tagged FROM_TASK, with the task's status and message
	 * copied in. A null req returns all of them. Otherwise dtype must match, and so must the id
	 * that dtype selects (classuid, schoolid or baobaouid), so a dtype outside those three returns
	 * nothing.
	 */
	public static ArrayList<Feeds> listPendingFeeds(ReqListFeeds req) {
		List<TaskBase> tasks = LocalDatabase.getInstance().listActiveTasks();
		ArrayList<Feeds> result = new ArrayList<>();
		for (TaskBase task : tasks) {
			if (task.type.intValue() == TaskBase.TYPE_FEEDS) {
				// The cast relies on TYPE_FEEDS tasks being FeedsCacheItem. This is the task's own
				// Feeds object, so the fields set below change it in place.
				Feeds feeds = ((FeedsCacheItem) task).feeds;
				if (req == null) {
					feeds.taskStatus = task.status;
					feeds.taskMessage = task.message;
					feeds.from = Feeds.FROM_TASK;
					result.add(feeds);
				} else if (feeds.dtype == req.dtype) {
					if ((req.dtype == Feeds.DTYPE_CLASS && req.classuid == feeds.classuid) || (req.dtype == Feeds.DTYPE_SCHOOL && req.schoolid == feeds.schoolid) || (req.dtype == Feeds.DTYPE_BB && req.baobaouid == feeds.baobaouid)) {
						feeds.taskStatus = task.status;
						feeds.taskMessage = task.message;
						feeds.from = Feeds.FROM_TASK;
						result.add(feeds);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Works like listPendingFeeds(null), but over listAllTasks instead of listActiveTasks. It
	 * returns an empty list when no database instance is available.
	 */
	public static ArrayList<Feeds> getAllPendingFeeds() {
		ArrayList<Feeds> result = new ArrayList<>();
		if (LocalDatabase.getInstance() != null) {
			List<TaskBase> tasks = LocalDatabase.getInstance().listAllTasks();
			for (TaskBase task : tasks) {
				if (task.type.intValue() == TaskBase.TYPE_FEEDS) {
					Feeds feeds = ((FeedsCacheItem) task).feeds;
					feeds.taskStatus = task.status;
					feeds.taskMessage = task.message;
					feeds.from = Feeds.FROM_TASK;
					result.add(feeds);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Returns null rather than an empty list when nothing is cached; listFeeds checks for both.
	 */
	public static ArrayList<Feeds> listCachedFeeds(ReqListFeeds req) {
		List<FeedsBean> cachedFeeds = LocalDatabase.getInstance().queryFeeds(req, false);
		if (cachedFeeds != null && cachedFeeds.size() > 0) {
			ArrayList<Feeds> recent = new ArrayList<>();
			for (FeedsBean feedsBean : cachedFeeds) {
				recent.add(Feeds.getInstance(feedsBean));
			}
			return recent;
		} else {
			return null;
		}
	}

	/**
	 * The local delete and the TokenEvent happen before the request, so the feed is gone locally
	 * even if the server call fails. The callback only reports the server result.
	 */
	public static void deleteFeeds(final String guid, final ResponseCallback<Object> callback) {
		LocalDatabase.getInstance().deleteFeed(guid, true);
		EventBus.getDefault().post(new TokenEvent(guid));
		JsonObject req = new JsonObject();
		req.addProperty("guid", guid);
		RequestHelper.requestWithMethod(Method.POST, "mod=bbq&ac=deletedynamic&cmdcode=13", Object.class, new GsonRequest.ResponseListener<Object>() {
			@Override
			public void onResult(Object r, ServerError2 e) {
				if (callback != null) {
					callback.onResponse(r, e);
				}
			}
		}, req.toString());
	}

	/**
	 * May call back twice: first at once with the cached copy when one exists, then with the
	 * server result. callback must be non-null whenever a cached copy exists.
	 */
	public static void fetchFeeds(String guid, final ResponseCallback<Feeds> callback) {
		Feeds local = FeedsApi.getFeeds(guid);
		if (local != null) {
			callback.onResponse(local, null);
		}
		fetchFeedsFromServer(guid, callback);
	}

	public static void fetchFeedsFromServer(final String guid, final ResponseCallback<Feeds> callback) {
		JsonObject req = new JsonObject();
		req.addProperty("guid", guid);
		RequestHelper.requestWithMethod(Method.POST, "mod=dynamic&ac=appoint&cmdcode=15", Feeds.class, new GsonRequest.ResponseListener<Feeds>() {
			@Override
			public void onResult(Feeds resp, ServerError2 e) {
				if (e == null) {
					// A null body or FLAG_DELETED on a successful call is treated as deleted, so the
					// local copy is dropped. The callback then still receives the possibly null
					// resp with a null error.
					if ((resp != null && resp.flag == Feeds.FLAG_DELETED) || resp == null) {
						ToastUtil.makeText(XltbgApplication.getContext(), R.string.feeds_deleted).show();
						LocalDatabase.getInstance().deleteFeed(guid, true);
					} else {
						// Any other successful reply overwrites the cached copy of the feed.
						LocalDatabase.getInstance().saveFeed(resp.genFeedsBean(), true);
					}
					if (callback != null) {
						callback.onResponse(resp, e);
					}
				} else {
					// 不处理本地缓存数据
					if (callback != null) {
						callback.onResponse(resp, e);
					}
				}
			}
		}, RequestHelper.gson.toJson(req));
	}

	/**
	 * LIST_LATEST answers from the cache first when it is non-empty, and the server is queried anyway.
	 */
	public static void listFeeds(final ReqListFeeds request, final ResponseCallback<RspListFeeds> callback) {
		// 本地优先
		if (request.type == ReqListFeeds.LIST_LATEST) {
			final RspListFeeds cached = new RspListFeeds();
			cached.cache = listCachedFeeds(request);
			if (cached.cache != null && !cached.cache.isEmpty()) {
				callback.onResponse(cached, null);
			}
		}
		// 服务器处理request
		final ReqListFeeds req;
		// LIST_NEWER, or LIST_OLDER with dateline 0, sends a rebuilt request. It keeps dtype, the three
		// ids and dbdateline, asks for LIST_LATEST and sets dateline to 0 with an empty guid.
		if ((request.dateline == 0 && request.type == ReqListFeeds.LIST_OLDER) || request.type == ReqListFeeds.LIST_NEWER) {
			// Example: outside group key 1, a class request of type LIST_OLDER with dateline 0
			// goes out as LIST_LATEST, so on success the matching cached rows are cleared before
			// the new items are saved.
			req = new ReqListFeeds(request.dtype, ReqListFeeds.LIST_LATEST, request.baobaouid, request.classuid, request.schoolid, 0, request.dbdateline, "");
		} else {
			req = request;
		}
		RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=dynamic_list&cmdcode=14", RspListFeeds.class, new GsonRequest.ResponseListener<RspListFeeds>() {
			@Override
			public void onResult(final RspListFeeds rsp, ServerError2 e) {
				if (callback != null) {
					// On a LIST_OLDER error the cached list (possibly null) is delivered with no
					// error, and the callback is then called again below with the error.
					if (e != null && request.type == ReqListFeeds.LIST_OLDER) {// 错误的情况下，读本地
						RspListFeeds cached = new RspListFeeds();
						cached.cache = listCachedFeeds(request);
						callback.onResponse(cached, null);
					} else {
						if (e == null && rsp != null && rsp.dynaarr != null) {// 刷新本地库
							ArrayList<Feeds> dynaarr = rsp.dynaarr;
							// Group key 1 deletes flagged items and saves the rest. Other groups
							// write nothing for LIST_OLDER. LIST_LATEST clears matching rows first,
							// and flagged items are just skipped.
							if (UserSession.getGroupKey() == 1) {
								for (Feeds info : dynaarr) {
									if (info.flag == Feeds.FLAG_DELETED) {
										LocalDatabase.getInstance().deleteFeed(info.guid, true);
									} else {
										LocalDatabase.getInstance().saveFeed(info.genFeedsBean(), true);
									}
								}
							} else if (req.type != ReqListFeeds.LIST_OLDER) {
								if (req.type == ReqListFeeds.LIST_LATEST) {
									// Takes the caller's original request, not the rebuilt req, so
									// the rows cleared follow the caller's filters.
									LocalDatabase.getInstance().deleteFeeds(request);
								}
								for (Feeds info : dynaarr) {
									if (info.flag != Feeds.FLAG_DELETED) {
										LocalDatabase.getInstance().saveFeed(info.genFeedsBean(), true);
									}
								}
							}
						}
					}
					callback.onResponse(rsp, e);
				}
			}
		}, RequestHelper.gson.toJson(req));
	}

	/**
	 * The first call for a baby only records the current time under a key like sync_5_7_9 (uid 5,
	 * classuid 7, schooluid 9). Later calls ask the server which feeds were deleted since that
	 * stored time and drop each one from the cache.
	 */
	public static void syncDeletedFeeds(BaobaoData baby) {
		final String syncKey = String.format("sync_%d_%d_%d", baby.uid, baby.classuid, baby.schooluid);
		long lastSyncTime = 0;
		// A stored value of 0 counts as never synced.
		if ((lastSyncTime = AccountManager.getInstance().getLong(syncKey)) == 0) {
			AccountManager.getInstance().putLong(syncKey, System.currentTimeMillis());
		} else {
			// dtype and type are both 0, and lastSyncTime goes in the dateline position.
			final ReqListFeeds req = new ReqListFeeds(0, 0, baby.uid, baby.classuid, baby.schooluid, lastSyncTime, 0, "");
			RequestHelper.requestWithMethod(Method.POST, "mod=member&ac=dynamic_del_list&cmdcode=46", RspSyncFeeds.class, new GsonRequest.ResponseListener<RspSyncFeeds>() {
				@Override
				public void onResult(RspSyncFeeds r, ServerError2 e) {
					if (e == null && r != null) {
						// The three returned lists are handled alike: each guid in them is deleted
						// from the local cache.
						ArrayList<Feeds> arr1 = r.dynaarr1;
						if (arr1 != null) {
							for (Feeds feeds : arr1) {
								LocalDatabase.getInstance().deleteFeed(feeds.guid, true);
							}
						}
						ArrayList<Feeds> arr2 = r.dynaarr2;
						if (arr2 != null) {
							for (Feeds feeds : arr2) {
								LocalDatabase.getInstance().deleteFeed(feeds.guid, true);
							}
						}
						ArrayList<Feeds> arr3 = r.dynaarr3;
						if (arr3 != null) {
							for (Feeds feeds : arr3) {
								LocalDatabase.getInstance().deleteFeed(feeds.guid, true);
							}
						}
						long syncTime = r.getSyncTime();
						// The key advances only on success with a non-zero sync time, so a failed
						// reply or a zero time means the next call asks again from the old
						// timestamp.
						if (syncTime != 0) {
							AccountManager.getInstance().putLong(syncKey, syncTime);
						}
					}
				}
			}, RequestHelper.gson.toJson(req));
		}
	}

	/**
	 * Uploads with a null key, null options and the session's upload token. The handler receives
	 * the SDK's completion result.
	 */
	public static void uploadFile(String filePath, UpCompletionHandler handler) {
		getUploadManager().put(filePath, null, UserSession.getQnToken(), handler, null);
	}

	private static synchronized UploadManager getUploadManager() {
		String server = RequestHelper.getServerUrl();
		// Synchronized so concurrent uploads share one manager. A new one is built on first use or
		// after the server address changes.
		if (uploadManager == null || !server.equals(uploadServer)) {
			if (server.equals(RequestHelper.DEFAULT_SERVER_URL)) {
				uploadManager = new UploadManager();
			} else {
				URI uri = URI.create(server);
				// The port is kept only when the URI has one: a server URL ending in :8080 gives
				// host:8080. https is used only when the scheme is https.
				String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
				Configuration config = new Configuration.Builder()
						.zone(new FixedZone(new String[] { host }))
						.useHttps("https".equals(uri.getScheme()))
						.build();
				uploadManager = new UploadManager(config);
			}
			uploadServer = server;
		}
		return uploadManager;
	}
}
