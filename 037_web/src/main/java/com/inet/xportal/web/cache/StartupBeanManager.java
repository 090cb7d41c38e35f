/*
 * Holds one process-wide, thread-safe queue of BeanInitiateInvoke beans, returned by
 * factory().getBeans(); callers add to it and read from it directly.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.concurrent.ConcurrentLinkedQueue;

public enum StartupBeanManager {
    INSTANCE;
    private final StartupBeanCache instance;

    StartupBeanManager() {
        this.instance = new StartupBeanCache();
    }

    public StartupBeanCache factory() {
        return instance;
    }

    public class StartupBeanCache {
        private final ConcurrentLinkedQueue<BeanInitiateInvoke> beans;

        private StartupBeanCache() {
            beans = new ConcurrentLinkedQueue<>();
        }

        public ConcurrentLinkedQueue<BeanInitiateInvoke> getBeans() {
            return beans;
        }
    }
}
