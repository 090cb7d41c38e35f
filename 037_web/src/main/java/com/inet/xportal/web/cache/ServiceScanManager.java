/*
 * Finds classes that carry an annotation on the configured scan URL, filters them through an
 * optional matcher, and caches the list in memory under a key the caller chooses. Only the first
 * successful scan for a key does the work. Later calls with that key return the cached list, so
 * their annotation and matcher are not applied.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.AnnotationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;

public enum ServiceScanManager {
    INSTANCE;
    private final ServiceScanCacheManager instance;

    ServiceScanManager() {
        instance = new ServiceScanCacheManager();
    }

    public ServiceScanCacheManager services() {
        return instance;
    }

    public List<Class<?>> scan(String cacheKey, IServiceMatched matched) {
        // Scans for javax.inject.Named unless another annotation is given.
        return scan(cacheKey, Named.class.getName(), matched);
    }

    public List<Class<?>> scan(String cacheKey, String annotation, IServiceMatched matched) {
        List<Class<?>> clazzes;
        if (!INSTANCE.services().contains(cacheKey)) {
            clazzes = new ArrayList<>();
            try {
                HashMap<String, ?> result = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), annotation);
                if (!CollectionUtils.isEmpty(result)) {
                    for (String clazzName : result.keySet()) {
                        try {
                            // A class that cannot be loaded or a matcher that throws skips only
                            // that one class.
                            Class<?> clazz = ClassUtils.forName(clazzName);
                            // A null matcher accepts every class that loads.
                            if (matched == null || matched.serviceMatched(clazz)) {
                                clazzes.add(clazz);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            // An empty result is not cached, so the next call with this key scans again; a failed
            // scan or no matches returns an empty list.
            if (clazzes.size() > 0) {
                INSTANCE.services().setItem(cacheKey, clazzes);
            }
        } else {
            clazzes = INSTANCE.services().getItem(cacheKey);
        }
        return clazzes;
    }

    public interface IServiceMatched {
        boolean serviceMatched(Class<?> clazz);
    }

    public class ServiceScanCacheManager extends MemoryCacheManager<List<Class<?>>> {

        private ServiceScanCacheManager() {
        }
    }
}
