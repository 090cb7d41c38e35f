package com.inet.xportal.web.nosql;

import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.cache.DataContextManager;

/**
 * Base of the NoSQL configuration providers: the database is the context of the provider's
 * XPortalBigData annotation.
 */
public abstract class DataContextInject {

    /**
     * The class hierarchy is walked because a container proxy is a subclass of the provider.
     *
     * @return the database name, or an empty string when the provider is not annotated.
     */
    public String getDatabase() {
        for (Class<?> clazz = getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            XPortalBigData bigData = clazz.getAnnotation(XPortalBigData.class);
            if (bigData != null) {
                return bigData.context();
            }
        }
        return "";
    }

    /**
     * @return the data context registered for this database, or null when none is (then the site
     *         prefix is used).
     */
    public String getContext() {
        return DataContextManager.INSTANCE.context().getItem(getDatabase());
    }
}
