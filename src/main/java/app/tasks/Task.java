/*
 * Forwards successful completions to an OnCompleteListener on a given Executor. Failed results
 * return at once. The listener is checked under lock before a CompleteNotifier is posted, and
 * CompleteNotifier checks it again under the same lock when the executor runs it.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class Task<TResult> implements Completable<TResult> {
    public final Executor executor;
    @Nullable
    @GuardedBy("mLock")
    public OnCompleteListener listener;
    public final Object lock = new Object();

    public Task(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public static OnCompleteListener getListener(Task task) {
        return task.listener;
    }

    public static Object getLock(Task task) {
        return task.lock;
    }

    @Override
    public final void onComplete(TaskResult<TResult> result) {
        if (!(result.isSuccessful())) {
            return;
        }

        synchronized (lock) {
            if (this.listener == null) {
                return;
            }
        }

        this.executor.execute(new CompleteNotifier(this));
    }
}
