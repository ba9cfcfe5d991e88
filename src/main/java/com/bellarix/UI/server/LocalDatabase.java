package com.bellarix.UI.server;

import android.util.Log;

import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.dao.DaoMaster;
import com.bellarix.UI.dao.DaoSession;
import com.bellarix.UI.dao.FeedsBeanDao;
import com.bellarix.UI.dao.NoticeBeanDao;
import com.bellarix.UI.dao.PhotoPathBeanDao;
import com.bellarix.UI.dao.TaskBeanDao;
import com.bellarix.UI.dao.model.FeedsBean;
import com.bellarix.UI.dao.model.NoticeBean;
import com.bellarix.UI.dao.model.PhotoPathBean;
import com.bellarix.UI.dao.model.TaskBean;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.server.cache.TaskBase;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO管理实例
 */
public class LocalDatabase implements AsyncOperationListener {
	/**
	 * Seven days in seconds: 7 * 24 * 3600 = 604800.
	 */
	static final long ONE_WEEK_SECONDS = 7 * 24 * 3600;
	/**
	 * volatile, so the unlocked read in getInstance sees the instance written inside the lock.
	 */
	private static volatile LocalDatabase instance;
	private long userId;

	private AsyncSession asyncSession;
	private DaoSession daoSession;
	private DaoMaster daoMaster;

	private FeedsBeanDao feedsDao;
	private TaskBeanDao taskDao;
	private NoticeBeanDao noticeDao;
	private PhotoPathBeanDao photoPathDao;

	/**
	 * One database per user, named xltbb plus the uid; for example, uid 42 uses xltbb42.
	 */
	private LocalDatabase(long uid) {
		this.userId = uid;
		// 每个用户使用单独的本地数据库
		DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(XltbgApplication.getContext(), String.format("xltbb%d", uid), null);
		// DevOpenHelper drops and recreates all tables on a schema upgrade, so cached rows are
		// lost then.
		daoMaster = new DaoMaster(helper.getWritableDatabase());
		daoSession = daoMaster.newSession();
		// Get async session
		asyncSession = daoSession.startAsyncSession();
		// Finished async operations are reported to onAsyncOperationCompleted.
		asyncSession.setListener(this);
		// 初始化各个DAO
		feedsDao = daoSession.getFeedsBeanDao();
		taskDao = daoSession.getTaskBeanDao();
		noticeDao = daoSession.getNoticeBeanDao();
		photoPathDao = daoSession.getPhotoPathBeanDao();
	}

	public static LocalDatabase getInstance() {
		// 实例为空时按当前用户打开
		if (instance == null) {
			// When the session uid is <= 0, open closes instead, so this can return null.
			open(UserSession.getUid());
		}
		return instance;
	}

	static void open(long uid) {
		// A non-positive uid closes the current database rather than opening one.
		if (uid <= 0) {
			close();
		} else {
			synchronized (LocalDatabase.class) {
				// A new instance is built only for a different uid; the same uid keeps the
				// existing instance.
				if (uid > 0 && (instance == null || instance.userId != uid)) {
					instance = new LocalDatabase(uid);
				}
			}
		}
	}

	static void close() {
		synchronized (LocalDatabase.class) {
			if (instance != null) {
				// Clears the session's cached entities before the reference is dropped.
				instance.daoSession.clear();
				instance = null;
			}
		}
	}

	/**
	 * Saves a task
	 * 
	 * @param task
	 */
	public void saveTask(TaskBean task) {
		taskDao.insertOrReplace(task);
	}

	/**
	 * Loads the specified task
	 * 
	 * @param id
	 * @return
	 */
	public TaskBean loadTask(long id) {
		return taskDao.load(id);
	}

	/**
	 * Saves a task(async)
	 * 
	 * @param task
	 */
	public void saveTaskAsync(TaskBean task) {
		try {
			// Async calls only queue the operation. Errors from queueing are logged, and the
			// caller gets no result.
			asyncSession.insertOrReplace(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the specified task
	 * 
	 * @param task
	 * @param async
	 */
	public void deleteTask(TaskBean task, boolean async) {
		if (async) {
			try {
				asyncSession.delete(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			taskDao.delete(task);
		}
	}

	/**
	 * Delete the finished tasks (STATUS_FINISHED) that were last updated more than 7 days ago
	 */
	public void deleteExpiredTasks() {
		// The cutoff is in seconds, so UpdateTime must be in seconds too. For example, now =
		// 1000000 gives 395200.
		final long cutoff = System.currentTimeMillis() / 1000 - ONE_WEEK_SECONDS;
		QueryBuilder<TaskBean> qb = taskDao.queryBuilder();
		qb.where(TaskBeanDao.Properties.Status.eq(TaskBase.STATUS_FINISHED), //
				TaskBeanDao.Properties.UpdateTime.lt(cutoff));
		// Bulk delete without detaching, so entities already loaded stay in the session cache.
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * List all the active tasks
	 * 
	 * @return
	 */
	public List<TaskBase> listActiveTasks() {
		// Expired finished tasks are purged first; newer finished tasks stay stored but are left
		// out.
		deleteExpiredTasks();
		QueryBuilder<TaskBean> qb = taskDao.queryBuilder();
		qb.where(TaskBeanDao.Properties.Status.notEq(TaskBase.STATUS_FINISHED));
		List<TaskBean> beans = qb.list();
		List<TaskBase> tasks = new ArrayList<TaskBase>();
		if (beans != null) {
			for (TaskBean bean : beans) {
				tasks.add(TaskBase.create(bean));
			}
		}
		return tasks;
	}

	/**
	 * List all the tasks(without filtration)
	 * 
	 * @return tasks
	 */
	public List<TaskBase> listAllTasks() {
		List<TaskBean> beans = taskDao.loadAll();
		List<TaskBase> tasks = new ArrayList<TaskBase>();
		if (beans != null) {
			for (TaskBean bean : beans) {
				tasks.add(TaskBase.create(bean));
			}
		}
		return tasks;
	}

	/**
	 * Saves a feeds
	 * 
	 * @param feeds
	 */
	public void saveFeed(FeedsBean feeds, boolean async) {
		if (async) {
			try {
				asyncSession.insertOrReplace(feeds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			feedsDao.insertOrReplace(feeds);
		}
	}

	/**
	 * Delete feeds by ID
	 * 
	 * @param id
	 */
	public void deleteFeed(String id, boolean async) {
		if (async) {
			try {
				// Async delete uses a FeedsBean holding only the id, which is enough for deletion
				// by key.
				asyncSession.delete(new FeedsBean(id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			feedsDao.deleteByKey(id);
		}
	}

	/**
	 * Delete feeds,use baobaouid, classuid or schoolid for DTYPE_BB, DTYPE_CLASS and DTYPE_SCHOOL
	 */
	public void deleteFeeds(ReqListFeeds req) {
		QueryBuilder<FeedsBean> qb = feedsDao.queryBuilder();
		// Each dtype removes only its own rows for one owner id; any other dtype deletes nothing.
		if (req.dtype == Feeds.DTYPE_BB) {
			qb.where(qb.and(FeedsBeanDao.Properties.Dtype.eq(req.dtype), FeedsBeanDao.Properties.BbId.eq(req.baobaouid)));
		} else if (req.dtype == Feeds.DTYPE_CLASS) {
			qb.where(qb.and(FeedsBeanDao.Properties.Dtype.eq(req.dtype), FeedsBeanDao.Properties.ClassId.eq(req.classuid)));
		} else if (req.dtype == Feeds.DTYPE_SCHOOL) {
			qb.where(qb.and(FeedsBeanDao.Properties.Dtype.eq(req.dtype), FeedsBeanDao.Properties.SchoolId.eq(req.schoolid)));
		} else {
			return; // Invalid
		}
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Query feeds by specified request parameter
	 * 
	 * @param req
	 * @param async
	 * @return
	 */
	public List<FeedsBean> queryFeeds(ReqListFeeds req, boolean async) {
		// Suffix for queryRawCreate, which appends it to the generated SELECT whose table alias is
		// T.
		StringBuilder sb = new StringBuilder(" WHERE ");
		// DTYPE_BB filters by the first positive id among baobaouid, classuid and schoolid; all
		// non-positive returns null.
		if (req.dtype == Feeds.DTYPE_BB) {
			sb.append(" T.dtype=").append(req.dtype);
			if (req.baobaouid > 0) {
				sb.append(" and T.BB_ID=").append(req.baobaouid);
			} else if (req.classuid > 0) {
				sb.append(" and T.CLASS_ID=").append(req.classuid);
			} else if (req.schoolid > 0) {
				sb.append(" and T.SCHOOL_ID=").append(req.schoolid);
			} else {
				return null; // Invalid operation
			}
		} else if (req.dtype == Feeds.DTYPE_CLASS) {
			// DTYPE_CLASS prefers classuid over schoolid.
			sb.append(" T.dtype=").append(req.dtype);
			if (req.classuid > 0) {
				sb.append(" and T.CLASS_ID=").append(req.classuid);
			} else if (req.schoolid > 0) {
				sb.append(" and T.SCHOOL_ID=").append(req.schoolid);
			} else {
				return null; // Invalid operation
			}
		} else if (req.dtype == Feeds.DTYPE_SCHOOL) {
			if (req.schoolid > 0) {
				// 查找除宝宝动态的其他所有Feeds列表
				sb.append(" T.dtype !=").append(Feeds.DTYPE_BB);
				sb.append(" and T.SCHOOL_ID=").append(req.schoolid);
			} else {
				return null; // Invalid operation
			}
		} else {
			return null; // Invalid operation
		}
		// LIST_LATEST loads the newest page; LIST_OLDER loads rows older than a positive dbdateline. Both
		// cap at 10, and any other type returns null.
		if (req.type == ReqListFeeds.LIST_LATEST) {
			sb.append(" order by T.PHOTO_TIME desc limit ").append(10);
		} else if (req.type == ReqListFeeds.LIST_OLDER && req.dbdateline > 0) {
			sb.append(" and T.PHOTO_TIME<").append(req.dbdateline);
			sb.append(" order by T.PHOTO_TIME desc limit ").append(10);
		} else {
			return null; // Invalid operation
		}
		List<FeedsBean> list = null;
		// With async set, nothing is queried or queued; null is returned.
		if (!async) {
			list = feedsDao.queryRawCreate(sb.toString()).list();
			// Drops tail rows until one matches the third row's photo time, but always keeps
			// three. Times 9,8,7,7,6,5 keep 9,8,7,7; 9,8,7,6 keeps 9,8,7.
			if (list.size() > 3) {
				long photoTime = list.get(2).getPhotoTime();
				// 从末尾移除与第三条时间不同的记录,直到遇到相同时间为止
				for (int i = list.size() - 1; i >= 3 && list.get(i).getPhotoTime().longValue() != photoTime; --i) {
					list.remove(i);
				}
			}
		}
		return list;
	}

	/**
	 * Loads the feeds
	 * 
	 * @param id
	 * @param async
	 * @return
	 */
	public FeedsBean loadFeed(String id, boolean async) {
		if (async) {
			try {
				asyncSession.load(FeedsBean.class, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The async load is only queued; the caller always gets null.
			return null;
		} else {
			return feedsDao.load(id);
		}
	}

	/**
	 * Save the specified notice
	 * 
	 * @param notice
	 * @param async
	 */
	public void saveNotice(NoticeBean notice, boolean async) {
		if (async) {
			try {
				asyncSession.insertOrReplace(notice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			noticeDao.insertOrReplace(notice);
		}
	}

	/**
	 * Queries notices by specified request parameter
	 * 
	 * @param req
	 * @param async
	 * @return
	 */
	public List<NoticeBean> queryNotices(ReqListNotice req, boolean async) {
		StringBuilder sb = new StringBuilder();
		// LIST_NEWER fetches notices newer than dateline and LIST_OLDER older ones, with dateline > 0.
		// Each path returns at most the 10 newest matches.
		if (req.type == ReqListNotice.LIST_LATEST) {
			sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
		} else if (req.type == ReqListNotice.LIST_NEWER && req.dateline > 0) {
			sb.append(" WHERE T.CREATE_TIME>").append(req.dateline);
			sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
		} else if (req.type == ReqListNotice.LIST_OLDER && req.dateline > 0) {
			sb.append(" WHERE T.CREATE_TIME<").append(req.dateline);
			sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
		} else {
			return null; // Invalid operation
		}
		List<NoticeBean> list = null;
		if (!async) {
			list = noticeDao.queryRawCreate(sb.toString()).list();
		}
		return list;
	}

	/**
	 * Saves a photopath
	 * 
	 * @param photoPath
	 * @param async
	 */
	public void savePhotoPath(PhotoPathBean photoPath, boolean async) {
		if (async) {
			try {
				asyncSession.insertOrReplace(photoPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			photoPathDao.insertOrReplace(photoPath);
		}
	}

	/**
	 * List the cached photopaths
	 * 
	 * @param async
	 * @return
	 */
	public List<PhotoPathBean> listPhotoPaths(boolean async) {
		List<PhotoPathBean> list = null;
		StringBuilder sb = new StringBuilder();
		if (!async) {
			// The empty suffix selects every stored photo path.
			list = photoPathDao.queryRawCreate(sb.toString()).list();
		}
		return list;
	}

	@Override
	public void onAsyncOperationCompleted(AsyncOperation op) {
		// Runs on the async session's worker thread. Only LoadAll results are posted; other
		// operations are ignored.
		if (op.getType().equals(AsyncOperation.OperationType.LoadAll)) {
			Log.i("test", String.format("%s,%s, onAsyncOperationCompleted", op.getType().name(), Thread.currentThread().getName()));
			// Every LoadAll result is posted as a feeds list, so LoadAll must only be issued for
			// FeedsBean.
			@SuppressWarnings("unchecked")
			FeedsListEvent event = new FeedsListEvent((List<FeedsBean>) op.getResult());
			EventBus.getDefault().post(event);
		}
	}
}
