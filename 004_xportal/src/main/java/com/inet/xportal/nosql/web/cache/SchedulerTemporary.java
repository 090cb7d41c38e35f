/*
 * Keeps one process-wide queue of strings in an enum singleton, reached as
 * SchedulerTemporary.INSTANCE.beanCache(), so every caller shares the same cache object and queue.
 */
package com.inet.xportal.nosql.web.cache;

import java.util.concurrent.ConcurrentLinkedQueue;

public enum SchedulerTemporary
{
    INSTANCE;

    private final SchedulerTemporaryCache instance;

    private SchedulerTemporary()
    {
        instance = new SchedulerTemporaryCache();
    }

    public SchedulerTemporaryCache beanCache()
    {
        return instance;
    }

    public class SchedulerTemporaryCache
    {
        private ConcurrentLinkedQueue<String> beans = new ConcurrentLinkedQueue<String>();

        public ConcurrentLinkedQueue<String> getBeans()
        {
            return beans;
        }

        /**
         * Swaps the whole queue; callers that already fetched the old one through getBeans keep
         * using it.
         */
        public void setBeans(ConcurrentLinkedQueue<String> beans)
        {
            this.beans = beans;
        }
    }
}
