/*
 * Runs during annotation scanning for classes marked XPortalCache, but only in a web environment.
 * For each class that also carries XPortalOverride, it creates an instance and registers it with
 * OverrideFactory under the annotation's region.
 */
package com.inet.xportal.openhtml.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;

/**
 * Scan all the classes which will be cached by the cache factory.
 *
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalCache", order = 1)
public class CacheOverrideScannerImpl extends AnnotationScanner {

    /** {@inheritDoc} */
    @Override
    public void analysis(String clazz) {
        if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
            return;
        }
        // The name comes from the scanner as a fully qualified class name and is loaded with
        // Shiro's ClassUtils.
        Class<?> impl = ClassUtils.forName(clazz);
        if (impl.isAnnotationPresent(XPortalOverride.class)) {
            XPortalOverride override = impl.getAnnotation(XPortalOverride.class);
            // Shiro's newInstance uses the no-argument constructor, so an override class needs
            // one. A new instance is registered each time the scanner reports the class.
            OverrideFactory.INSTANCE.register(override.region(), true, ClassUtils.newInstance(impl));
        }
    }
}
