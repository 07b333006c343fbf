// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored models: the fields marked {@link com.activeandroid.annotation.Column} are
 * saved in the table named by {@link com.activeandroid.annotation.Table}; the row id is kept
 * after the first save, so a later save updates the same row.
 */
public abstract class Model {

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the model, or updates its row once it has an id; returns the id. */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = info.toValues(this);
        if (mId == null) {
            mId = db.insert(TableInfo.quote(info.getTableName()), null, values);
        } else {
            int rows = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.quote(info.getIdName()) + "=?", new String[]{String.valueOf(mId)});
            if (rows == 0) {
                values.put(info.getIdName(), mId);
                mId = db.insert(TableInfo.quote(info.getTableName()), null, values);
            }
        }
        return mId;
    }

    /** Removes the model's row; the model keeps its field values but has no id afterwards. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(TableInfo.quote(info.getTableName()),
                TableInfo.quote(info.getIdName()) + "=?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type).where(TableInfo.quote(info.getIdName()) + "=?", id).executeSingle();
    }

    public static void delete(Class<? extends Model> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        new Delete().from(type).where(TableInfo.quote(info.getIdName()) + "=?", id).execute();
    }

    /** Fills this model from the cursor's current row (columns named as the table's). */
    public final void loadFromCursor(Cursor cursor) {
        Cache.getTableInfo(getClass()).fill(this, cursor);
    }

    /** One new model of the type for each row of the cursor; the cursor is left open. */
    public static <T extends Model> List<T> fromCursor(Class<T> type, Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                model.loadFromCursor(cursor);
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("A model needs a no-argument constructor: " + type, e);
        }
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Model) || obj.getClass() != getClass() || mId == null) {
            return false;
        }
        return mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }
}
