// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: {@code new Select().from(X.class).where("name = ?", name).execute()}. */
public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
