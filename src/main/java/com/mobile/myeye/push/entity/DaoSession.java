/*
 * Holds one session's AlarmPushLinkInfoDao. It is built from a private copy of the master's
 * configuration, so its identity scope (the cached entities) belongs to this session alone. clear
 * empties that cache.
 */
package com.mobile.myeye.push.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig alarmPushLinkInfoDaoConfig;

    private final AlarmPushLinkInfoDao alarmPushLinkInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps sessions of the same master from sharing one identity scope; without it,
        // clear on one session would drop another's cached entities.
        alarmPushLinkInfoDaoConfig = daoConfigMap.get(AlarmPushLinkInfoDao.class).clone();
        alarmPushLinkInfoDaoConfig.initIdentityScope(type);

        alarmPushLinkInfoDao = new AlarmPushLinkInfoDao(alarmPushLinkInfoDaoConfig, this);

        registerDao(AlarmPushLinkInfo.class, alarmPushLinkInfoDao);
    }

    public void clear() {
        alarmPushLinkInfoDaoConfig.clearIdentityScope();
    }

    public AlarmPushLinkInfoDao getAlarmPushLinkInfoDao() {
        return alarmPushLinkInfoDao;
    }

}
