package com.inet.xportal.concurence;

import java.util.concurrent.Callable;

/**
 * Extends callable job class by an ID.<br>
 * The ID is used to identify the job for the callable. The ID is used from the executor to make a map of the result to
 * each job.
 *
 * @param <T>
 *            type call result
 */
public abstract class TaskCallable<T> implements Callable<T> {

    /** Job task id. */
    private final String id;

    /**
     * Creates a callable with the given task id.
     *
     * @param id
     *            task id
     */
    public TaskCallable(final String id) {
        this.id = id;
    }

    /**
     * get the task id of the callable.
     *
     * @return task id
     */
    public String taskID() {
        // TaskExecutor keys results by this id, so callables sharing an id in one run overwrite
        // each other.
        return this.id;
    }

    /**
     * Executes a task and returns a result. This is the executing method of the job
     *
     * @return result
     * @throws Exception
     *             exception during work
     */
    protected abstract T execute() throws Exception;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public T call() throws Exception {
        // Exceptions from execute() propagate unchanged; when run in a pool they surface from
        // Future.get().
        return execute();
    }
}
