package app.common.task;

/**
 * Outcome of a background task: an error and/or a message for the user when it did not succeed,
 * both null when it did.
 *
 * @param <T> type of the value the task works on
 */
public class TaskResult<T> {

    private Throwable error;
    private String message;

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
