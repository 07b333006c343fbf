/*
 * Opens the greenDAO database "AlarmPush_DataBase" lazily, once, and shares one DaoSession across
 * all callers through double-checked locking. The application context is used, so the session
 * never holds the caller's own context.
 */
package com.mobile.myeye.push.entity;

import android.content.Context;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class AlarmPushDataBase {
    
    private static DaoSession INSTANCE;
    private static final String ALARM_PUSH_DATABASE = "AlarmPush_DataBase";
    
    public static DaoSession getDaoSession(Context context) {
        if (INSTANCE == null) {
            synchronized (AlarmPushDataBase.class) {
                if (INSTANCE == null) {
                    // greenDAO's DevOpenHelper drops and recreates all tables on a schema upgrade,
                    // which discards stored rows.
                    DatabaseOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), ALARM_PUSH_DATABASE, null);
                    INSTANCE = new DaoMaster(helper.getWritableDb()).newSession();
                }
            }
        }
        return INSTANCE;
    }
}
