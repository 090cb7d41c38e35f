package com.inet.xportal.web.util;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Load and memory of this JVM process.
 */
public class SystemMXUtil {

    private static final SystemMXUtil INSTANCE = new SystemMXUtil();

    public static SystemMXUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The recent CPU load of the process, 0.0 to 1.0 (negative when the platform does not tell).
     */
    public double getProcessCpuLoad() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        return os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad() : -1;
    }

    /**
     * Bytes the heap can still take: the maximum heap less what is in use.
     */
    public long getProcessPresumableFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
