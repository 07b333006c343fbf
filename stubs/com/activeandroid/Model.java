// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored models: the fields marked {@link Column} are kept in the table named by
 * {@link com.activeandroid.annotation.Table}. After the first save the row id is kept, so a later
 * save updates the same row. Columns hold text, whole numbers or booleans.
 */
public abstract class Model {

    private Long id;

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = Cache.tableName(getClass());
        if (id == null || Cache.openDatabase(getClass()).update(table, values, "Id = ?", new String[]{String.valueOf(id)}) == 0) {
            id = Cache.openDatabase(getClass()).insert(table, null, values);
        }
        return id;
    }

    public final void delete() {
        if (id != null) {
            Cache.openDatabase(getClass()).delete(Cache.tableName(getClass()), "Id = ?", new String[]{String.valueOf(id)});
            id = null;
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The models of this type whose rows match where (values bound as parameters). */
    public static <T extends Model> List<T> select(Class<T> type, String where, String[] args, String orderBy, String limit) {
        Cursor cursor = Cache.openDatabase(type).query(Cache.tableName(type), null, where, args, null, null, orderBy, limit);
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(model, cursor.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(model, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        field.set(model, cursor.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(model, cursor.getInt(i) != 0);
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
