// Stand-in for Google Play services Tasks (not on Maven Central): the result holder handed back
// by the Firebase Messaging and ML Kit stand-ins; listeners run on the main thread, as there.
package com.google.android.gms.tasks;

/** Makes a {@link Task} and ends it later with a result or an exception. */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }
}
