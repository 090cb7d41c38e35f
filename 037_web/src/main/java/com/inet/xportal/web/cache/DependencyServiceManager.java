/*
 * Keeps, for each key, a list of DependencyMethod entries. dependency looks up the bean WebContext
 * holds for each entry's class and calls that entry's method on it, passing the same parameters to
 * every call.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DependencyMethod;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.Vector;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum DependencyServiceManager {
    INSTANCE;

    private final DependencyServiceCacheManager instance = new DependencyServiceCacheManager();

    public DependencyServiceCacheManager services() {
        return instance;
    }

    /**
     * A missing or empty list does nothing. Methods run in list order, and a null bean is skipped.
     * Any Throwable from one method is logged as a warning, so the remaining methods still run.
     */
    public void dependency(final String keyDependency, final Object[] parameters) {
        Vector<DependencyMethod> methods = services().getItem(keyDependency);
        if (!CollectionUtils.isEmpty(methods)) {
            Object bean;
            for (DependencyMethod method : methods) {
                try {
                    bean = WebContext.INSTANCE.cache().getBean(method.getClazz());
                    if (null != bean) {
                        ClazzUtils.methodExecute(bean, method.getMethod(), parameters);
                    }
                } catch (Throwable e) {
                    services().logger.warn("Method {} executed fail.", method.getMethod(), e);
                }
            }
        }
    }

    public class DependencyServiceCacheManager extends LocalCacheManager<Vector<DependencyMethod>> {
        private final Logger logger = LoggerFactory.getLogger(DependencyServiceCacheManager.class);

        private DependencyServiceCacheManager() {
            super("dependency-services");
        }
    }
}
