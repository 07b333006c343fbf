// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

/** A select on one model's table. Values given with where are bound as parameters. */
public final class From<T extends Model> {

    private final Class<T> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> execute() {
        return Model.select(type, where, args, orderBy, null);
    }

    /** The first model found, or null. */
    public T executeSingle() {
        List<T> list = Model.select(type, where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
