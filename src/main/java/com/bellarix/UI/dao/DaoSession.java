/*
 * Builds, for one session, a DAO for each of the four entity types, each with its own identity
 * cache. The constructor copies the master's config for each DAO, gives the copy the requested
 * identity scope, creates the DAO on it and registers it under its entity class. The getters then
 * hand out those DAOs, and clear empties their caches.
 */
package com.bellarix.UI.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.bellarix.UI.dao.model.FeedsBean;
import com.bellarix.UI.dao.model.NoticeBean;
import com.bellarix.UI.dao.model.PhotoPathBean;
import com.bellarix.UI.dao.model.TaskBean;

import com.bellarix.UI.dao.FeedsBeanDao;
import com.bellarix.UI.dao.NoticeBeanDao;
import com.bellarix.UI.dao.PhotoPathBeanDao;
import com.bellarix.UI.dao.TaskBeanDao;

// In the form greenDAO's generator (2.1.0) writes its DaoSession.
/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig feedsBeanDaoConfig;
    private final DaoConfig noticeBeanDaoConfig;
    private final DaoConfig photoPathBeanDaoConfig;
    private final DaoConfig taskBeanDaoConfig;

    private final FeedsBeanDao feedsBeanDao;
    private final NoticeBeanDao noticeBeanDao;
    private final PhotoPathBeanDao photoPathBeanDao;
    private final TaskBeanDao taskBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set on the next line belongs to this session only, and
        // the master's config is left unchanged for the next session.
        feedsBeanDaoConfig = daoConfigMap.get(FeedsBeanDao.class).clone();
        feedsBeanDaoConfig.initIdentityScope(type);

        noticeBeanDaoConfig = daoConfigMap.get(NoticeBeanDao.class).clone();
        noticeBeanDaoConfig.initIdentityScope(type);

        photoPathBeanDaoConfig = daoConfigMap.get(PhotoPathBeanDao.class).clone();
        photoPathBeanDaoConfig.initIdentityScope(type);

        taskBeanDaoConfig = daoConfigMap.get(TaskBeanDao.class).clone();
        taskBeanDaoConfig.initIdentityScope(type);

        feedsBeanDao = new FeedsBeanDao(feedsBeanDaoConfig, this);
        noticeBeanDao = new NoticeBeanDao(noticeBeanDaoConfig, this);
        photoPathBeanDao = new PhotoPathBeanDao(photoPathBeanDaoConfig, this);
        taskBeanDao = new TaskBeanDao(taskBeanDaoConfig, this);

        // Maps each entity class to its DAO, so the session-wide insert, update and load calls
        // that take an entity find the right table.
        registerDao(FeedsBean.class, feedsBeanDao);
        registerDao(NoticeBean.class, noticeBeanDao);
        registerDao(PhotoPathBean.class, photoPathBeanDao);
        registerDao(TaskBean.class, taskBeanDao);
    }
    
    /**
     * Empties every identity cache, so later loads build fresh objects from the database instead
     * of returning objects held from earlier queries.
     */
    public void clear() {
        feedsBeanDaoConfig.getIdentityScope().clear();
        noticeBeanDaoConfig.getIdentityScope().clear();
        photoPathBeanDaoConfig.getIdentityScope().clear();
        taskBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO for the whole life of the session; DAOs of different
     * sessions do not share cached objects.
     */
    public FeedsBeanDao getFeedsBeanDao() {
        return feedsBeanDao;
    }

    public NoticeBeanDao getNoticeBeanDao() {
        return noticeBeanDao;
    }

    public PhotoPathBeanDao getPhotoPathBeanDao() {
        return photoPathBeanDao;
    }

    public TaskBeanDao getTaskBeanDao() {
        return taskBeanDao;
    }

}
