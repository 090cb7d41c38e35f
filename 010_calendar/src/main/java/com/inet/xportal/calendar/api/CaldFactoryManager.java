/*
 * A single enum constant resolves the two calendar service interfaces through ProxyServiceManager.
 * Any Throwable from the lookup is rethrown wrapped in a RuntimeException, so callers need no
 * checked handling.
 */
package com.inet.xportal.calendar.api;

import com.inet.xportal.web.cache.ProxyServiceManager;

public enum CaldFactoryManager {
    INSTANCE;
    public CalendarFactory service() {
        try {
            return ProxyServiceManager.INSTANCE.service(CalendarFactory.class);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }

    }

    public CaldPubFactory publish(){
        try {
            return ProxyServiceManager.INSTANCE.service(CaldPubFactory.class);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
}
