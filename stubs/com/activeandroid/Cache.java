// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application context, the open database and the table of each model class (a table
 * is created the first time its model is used).
 */
public final class Cache {

    /** The file name ActiveAndroid uses when the manifest names none. */
    public static final String DATABASE_NAME = "Application.db";

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<? extends Model>, TableInfo> TABLES = new HashMap<>();

    private Cache() {
    }

    public static synchronized void initialize(Context ctx) {
        if (helper != null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        context = null;
        TABLES.clear();
    }

    public static boolean isInitialized() {
        return helper != null;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    /** The table of a model class; creates it in the database on first use. */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = TABLES.get(type);
        if (info == null) {
            info = new TableInfo(type);
            openDatabase().execSQL(info.createSql());
            TABLES.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }
}
