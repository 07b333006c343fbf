// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a select or delete on one model's table. Values given with the clauses are bound
 * as parameters, never pasted into the SQL.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final String[] columns;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private String groupBy;
    private String having;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, boolean delete, String[] columns) {
        this.type = type;
        this.delete = delete;
        this.columns = columns;
    }

    public From where(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... values) {
        where(clause);
        addArguments(values);
        return this;
    }

    public From and(String clause) {
        return where(clause);
    }

    public From and(String clause, Object... values) {
        return where(clause, values);
    }

    public From or(String clause) {
        if (where.length() > 0) {
            where.append(" OR ");
        }
        where.append('(').append(clause).append(')');
        return this;
    }

    public From or(String clause, Object... values) {
        or(clause);
        addArguments(values);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From having(String having) {
        this.having = having;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        return offset(String.valueOf(offset));
    }

    public From offset(String offset) {
        this.offset = offset;
        return this;
    }

    private void addArguments(Object[] values) {
        if (values == null) {
            return;
        }
        for (Object v : values) {
            if (v instanceof Boolean) {
                v = ((Boolean) v) ? 1 : 0;
            } else if (v instanceof java.util.Date) {
                v = ((java.util.Date) v).getTime();
            } else if (v instanceof Model) {
                v = ((Model) v).getId();
            } else if (v instanceof Enum) {
                v = ((Enum<?>) v).name();
            }
            args.add(v);
        }
    }

    private String[] argStrings() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = args.get(i);
            out[i] = v == null ? null : v.toString();
        }
        return out;
    }

    private String limitClause() {
        if (limit == null) {
            return offset == null ? null : "-1 OFFSET " + offset;
        }
        return offset == null ? limit : limit + " OFFSET " + offset;
    }

    private Cursor query(String[] cols, String limitClause) {
        TableInfo info = Cache.getTableInfo(type);
        SQLiteDatabase db = Cache.openDatabase();
        return db.query("\"" + info.getTableName() + "\"", cols,
                where.length() > 0 ? where.toString() : null, argStrings(),
                groupBy, having, orderBy, limitClause);
    }

    /**
     * Runs the query and returns the models found (for a select), or deletes the matching rows
     * and returns an empty list (for a delete).
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            TableInfo info = Cache.getTableInfo(type);
            Cache.openDatabase().delete("\"" + info.getTableName() + "\"",
                    where.length() > 0 ? where.toString() : null, argStrings());
            return new ArrayList<>();
        }
        Cursor cursor = query(columns, limitClause());
        try {
            return (List<T>) Model.fromCursor(type, cursor);
        } finally {
            cursor.close();
        }
    }

    /** The first model found, or null. */
    public <T extends Model> T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        String saved = limit;
        limit = "1";
        try {
            List<T> list = execute();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = saved;
        }
    }

    public boolean exists() {
        return count() > 0;
    }

    public int count() {
        Cursor cursor = query(new String[]{"COUNT(*)"}, limitClause());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
