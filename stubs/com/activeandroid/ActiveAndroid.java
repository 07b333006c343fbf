// Stand-in for the ActiveAndroid ORM library (not on Maven Central): a small working replacement
// that keeps the models' rows in Android's SQLite.
package com.activeandroid;

import android.content.Context;

/** Entry point of the ORM: initialize once from the Application, then models save and query. */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
