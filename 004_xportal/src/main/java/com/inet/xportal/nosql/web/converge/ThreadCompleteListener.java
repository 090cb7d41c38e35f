package com.inet.xportal.nosql.web.converge;

/**
 * Listener that is notified when a thread completes execution.
 *
 */
public interface ThreadCompleteListener {

    /**
     * Called when the given thread has completed its execution
     * @param thread
     */
    void notifyOfThreadComplete(final Thread thread);

}
