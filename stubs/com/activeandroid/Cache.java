// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the application context and the open database; a model's table is created the first time
 * the model is used.
 */
public final class Cache {

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> CREATED = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context ctx) {
        if (database == null) {
            context = ctx.getApplicationContext();
            database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The database, with the table of this model class created if it was not yet. */
    static synchronized SQLiteDatabase openDatabase(Class<? extends Model> type) {
        if (CREATED.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER")
                        .append(column.unique() ? " UNIQUE" : "");
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }
}
