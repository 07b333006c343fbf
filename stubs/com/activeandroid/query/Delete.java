// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a delete: {@code new Delete().from(X.class).where("Name = ?", name).execute()}. */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true, null);
    }
}
