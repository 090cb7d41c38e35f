package com.inet.xportal.concurence;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes {@link TaskCallable} jobs in a pool.<br>
 * This class is useful if the engine has the job to execute different internal tasks concurrent.
 *
 * @param <T>
 *            the result type of the callables.
 */
public class TaskExecutor<T> {
    /** the thread pool for the tasks */
    private final ExecutorService threadPool;

    /** the logger */
    protected static final Logger LOG = LoggerFactory.getLogger(TaskExecutor.class);

    /**
     * Construct a new {@link TaskExecutor} object with an internal pool of size 1.
     */
    public TaskExecutor() {
        this(1);
    }

    /**
     * Construct a new {@link TaskExecutor} object with a size of internal pool.<br>
     * The minimum internal pool is 1 !!!!
     *
     * @param poolSize
     *            the size of the internal pool
     */
    public TaskExecutor(int poolSize) {
        // Sizes of zero or less fall back to one thread, because newFixedThreadPool rejects them.
        threadPool = Executors.newFixedThreadPool(poolSize > 0 ? poolSize : 1);
    }

    /**
     * run the different task in parallel and data will callback.
     *
     * @param callables
     *            job to be executed
     * @return result map
     */
    public HashMap<String, T> execute(TaskCallable<T>... callables) {
        HashMap<String, T> result = null;
        if (threadPool == null) {
            LOG.debug("threadPool is null");
            return null;
        }
        // Returns null, not an empty map, when no callables are given.
        if ((callables == null) || (callables.length <= 0)) {
            LOG.debug("No job is requested");
            return null;
        }
        result = new HashMap<String, T>();
        // Hashtable rejects null keys, so a callable with a null id throws after earlier callables
        // were already submitted.
        Hashtable<String, Future<T>> futures = new Hashtable<String, Future<T>>();
        Future<T> future = null;
        for (TaskCallable<T> callable : callables) {
            // Every task is submitted before any result is awaited, so up to poolSize tasks run at
            // once.
            future = threadPool.submit(callable);
            // A duplicate id replaces the earlier future; that task still runs but its result is
            // dropped.
            futures.put(callable.taskID(), future);
        }
        // Iteration follows Hashtable order, not submission order; each get() below blocks until
        // its task ends.
        Iterator<String> iterator = futures.keySet().iterator();
        String id;
        while (iterator.hasNext()) {
            id = iterator.next();
            LOG.debug("Task ID: " + id);

            future = futures.get(id);
            // future.get throws when the task failed; the result is then stored as null
            if (future != null) {
                try {
                    result.put(id, future.get());
                } catch (Exception e) {
                    result.put(id, null);
                    LOG.debug("error with task : " + id, e);
                }
            } else {
                LOG.debug("no data for this task: " + id);
                result.put(id, null);
            }
        }
        return result;
    }

    /**
     * Shutdown the pool.
     */
    public void shutdown() {
        // Running tasks finish; later execute calls fail on submit with
        // RejectedExecutionException.
        threadPool.shutdown();
    }
}
