package com.inet.workflow.web.util;

/**
 * Helpers for the process time of workflow tasks.
 */
public final class BusinessUtil {

    /** Time unit of a task's process time: minutes. */
    public static final int UNIT_MINUTE = 0;
    /** Time unit of a task's process time: hours. */
    public static final int UNIT_HOUR = 1;
    /** Time unit of a task's process time: days. */
    public static final int UNIT_DAY = 2;

    private BusinessUtil() {
    }

    /**
     * The process time in minutes: the value in its unit (0 minutes, 1 hours, 2 days; another
     * unit counts as minutes).
     */
    public static int getProcessTimeInMinute(int timeProcess, int timeUnit) {
        switch (timeUnit) {
            case UNIT_HOUR:
                return timeProcess * 60;
            case UNIT_DAY:
                return timeProcess * 24 * 60;
            default:
                return timeProcess;
        }
    }
}
