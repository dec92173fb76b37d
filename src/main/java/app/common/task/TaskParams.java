package app.common.task;

/**
 * Input of a background task run by a {@link TaskExecutor}; subclasses carry the task's data.
 */
public class TaskParams {
}
