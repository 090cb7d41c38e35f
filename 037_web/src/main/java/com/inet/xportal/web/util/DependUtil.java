package com.inet.xportal.web.util;

import java.util.List;

public class DependUtil {

    /**
     * @param depend dependency to enqueue
     * @param dependQueue queue the dependency is moved to the end of
     */
    public static void dependQueue(String depend, List<String> dependQueue) {
        // move depend to the end of queue
        if(dependQueue.contains(depend)) {
            // remove drops only the first occurrence, so the list stays free of duplicates only if
            // it held at most one copy before.
            dependQueue.remove(depend);
        }
        dependQueue.add(depend);
    }
}
