/*
 * An immutable pair of a task's value and its error, where each factory fills one side and success
 * depends only on the error being absent.
 */
package app.tasks;

/**
 * Outcome of a finished task: the result on success, the exception on failure.
 */
public class TaskResult<TResult> {

    public final TResult result;
    public final Exception exception;

    public TaskResult(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> TaskResult<T> success(T result) {
        return new TaskResult<>(result, null);
    }

    public static <T> TaskResult<T> failure(Exception exception) {
        return new TaskResult<>(null, exception);
    }

    /**
     * A result built directly with both fields null counts as successful, with a null value.
     */
    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
