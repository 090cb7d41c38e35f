/*
 * Singleton that holds the Quartz scheduler and the fire time of the pending smart trigger. start
 * builds and starts a scheduler from the default factory and leaves it null on failure, so callers
 * that check for null skip scheduling. shutdown waits for running jobs to complete.
 */
package com.inet.xportal.web.scheduler;

import javax.inject.Named;
import javax.inject.Singleton;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Named
public class SmartScheduler {

    private static final Logger logger = LoggerFactory.getLogger(SmartScheduler.class);

    private Scheduler           scheduler = null;
    /**
     * Fire time of the pending trigger in milliseconds. It is volatile because Quartz job threads
     * write it while other threads read it. Zero or below never blocks a new schedule.
     */
    private volatile long       triggerTime = 0L;
    
    // *********** Basic method **************
    // ---------- Scheduler start ------------
    public void start() {
        logger.info("Cloud SmartScheduler is starting...");
        try {
            scheduler = new StdSchedulerFactory().getScheduler();
            scheduler.start();
            logger.info("Cloud SmartScheduler is started!");
        } catch(Throwable thr) {
            logger.warn("Scheduler start fail!: {}", thr);
            scheduler = null;
        }
    }

    // ---------- Scheduler shutdown ------------
    public void shutdown() {
        if(scheduler != null) {
            logger.info("Cloud SmartScheduler is shutdowning...");
            try {
                scheduler.shutdown(true);
            } catch(Throwable thr) {
                logger.warn("Scheduler shutdown fail!: {}", thr);
            }
        }
    }

    /**
     * @return the triggerTime
     */
    public long getTriggerTime() {
        return triggerTime;
    }

    /**
     * @param  triggerTime  the triggerTime to set
     */
    public void setTriggerTime(final long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * @return the scheduler
     */
    public Scheduler getScheduler() {
        return scheduler;
    }

    
    
}
