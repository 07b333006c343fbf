// Stand-in for Google Play services Tasks (not on Maven Central): the result holder handed back
// by the Firebase Messaging and ML Kit stand-ins; listeners run on the main thread, as there.
package com.google.android.gms.tasks;

/** Thrown by {@link Task#getResult()} when the task failed; the cause is the task's exception. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
