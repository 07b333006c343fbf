// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one model class: its name, id column and the fields marked {@link Column}, with
 * the conversion of field values to and from SQLite values.
 */
public final class TableInfo {

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final Map<Field, String> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null ? table.name() : type.getSimpleName();
        this.idName = table != null ? table.id() : Table.DEFAULT_ID_NAME;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(field, column.name().isEmpty() ? field.getName() : column.name());
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public List<String> getColumnNames() {
        return new ArrayList<>(columns.values());
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<Field, String> e : columns.entrySet()) {
            Column column = e.getKey().getAnnotation(Column.class);
            sql.append(", ").append(quote(e.getValue())).append(' ').append(sqlType(e.getKey().getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(')').toString();
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum() || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /** The column values of a model, ready for insert or update. */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<Field, String> e : columns.entrySet()) {
                putValue(values, e.getValue(), e.getKey().get(model));
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
        return values;
    }

    private static void putValue(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof String) {
            values.put(name, (String) v);
        } else if (v instanceof Boolean) {
            values.put(name, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(name, ((Number) v).intValue());
        } else if (v instanceof Long) {
            values.put(name, (Long) v);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            values.put(name, (byte[]) v);
        } else if (v instanceof Date) {
            values.put(name, ((Date) v).getTime());
        } else if (v instanceof Enum) {
            values.put(name, ((Enum<?>) v).name());
        } else if (v instanceof Character) {
            values.put(name, v.toString());
        } else if (v instanceof Model) {
            values.put(name, ((Model) v).getId());
        } else {
            values.put(name, v.toString());
        }
    }

    /** Sets the id and the column fields of a model from the cursor's current row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void fill(Model model, Cursor cursor) {
        int idIndex = cursor.getColumnIndex(idName);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            model.setId(cursor.getLong(idIndex));
        }
        try {
            for (Map.Entry<Field, String> e : columns.entrySet()) {
                int i = cursor.getColumnIndex(e.getValue());
                if (i < 0) {
                    continue;
                }
                Field field = e.getKey();
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    field.set(model, cursor.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(model, (byte) cursor.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(i));
                } else if (t == byte[].class) {
                    field.set(model, cursor.getBlob(i));
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(i)));
                } else if (t.isEnum()) {
                    field.set(model, Enum.valueOf((Class<Enum>) t, cursor.getString(i)));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(i);
                    field.set(model, s.isEmpty() ? '\0' : s.charAt(0));
                } else if (Model.class.isAssignableFrom(t)) {
                    field.set(model, Model.load((Class<? extends Model>) t, cursor.getLong(i)));
                }
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }
}
