// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: {@code new Select().from(X.class).where("Name = ?", name).execute()}. */
public final class Select {

    private final String[] columns;

    public Select() {
        this.columns = null;
    }

    public Select(String... columns) {
        this.columns = columns != null && columns.length > 0 ? columns : null;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false, columns);
    }
}
