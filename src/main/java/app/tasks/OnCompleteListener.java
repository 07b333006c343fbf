package app.tasks;

/**
 * Called (on the task's executor) once a task has ended successfully.
 */
public interface OnCompleteListener {
    void onComplete();
}
