/*
 * Serializable, unchanging payload that pairs a job class with the time it should fire;
 * CloudSchedulerBusinessBO hands it to the cluster broadcaster so that peers schedule the same
 * job.
 */
package com.inet.xportal.web.scheduler;

import java.io.Serializable;

public class SchedulerMessage implements Serializable {

    private static final long serialVersionUID = -8645776638069049748L;

    private final Class<? extends SchedulerSmartJob> cloudJob;
    private final long                            triggerTime;

    public SchedulerMessage(final Class<? extends SchedulerSmartJob> cloudJob, final long triggerTime) {
        super();
        this.cloudJob = cloudJob;
        this.triggerTime = triggerTime;
    }

    public Class<? extends SchedulerSmartJob> getCloudJob() {
        return cloudJob;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

}
