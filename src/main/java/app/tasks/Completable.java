package app.tasks;

/**
 * Told when a task ends, with the task's result.
 */
public interface Completable<TResult> {
    void onComplete(TaskResult<TResult> result);
}
