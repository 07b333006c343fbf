/*
 * A Runnable posted by Task.onComplete that calls the task's OnCompleteListener on the executor,
 * holding the task's lock and only if a listener is still set.
 */
package app.tasks;

public final class CompleteNotifier implements Runnable {
    public final Task task;

    public CompleteNotifier(Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (Task.getLock(this.task)) {
            if (Task.getListener(this.task) != null) {
                OnCompleteListener cb = Task.getListener(this.task);
                cb.onComplete();
            }
        }
    }
}
