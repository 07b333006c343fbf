/*
 * Exposes the Activity an implementor runs in, through one getter.
 */
package app;

import android.app.Activity;

public interface ContextHolder {

    Activity getContext();

}
