/*
 * Holds one process-wide String cache named "tickets", built with a second LocalCacheManager
 * argument of 1.
 */
package com.inet.xportal.web.cache;

public enum TicketManager {
    INSTANCE;
    private final TicketCacheManager instance;

    TicketManager() {
        instance = new TicketCacheManager();
    }

    public TicketCacheManager ticket() {
        return instance;
    }

    public class TicketCacheManager extends LocalCacheManager<String> {

        private TicketCacheManager() {
            super("tickets", 1l);
        }
    }
}
