/*
 * Holds one registry, shared through the INSTANCE enum constant, that maps each notify type to the
 * classes annotated with XPortalNotify for it. register fills the registry from the scanned URLs,
 * and server returns the holder.
 */
package com.inet.xportal.web.notification;

import com.inet.xportal.web.annotation.XPortalNotify;
import com.inet.xportal.web.util.AnnotationUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.shiro.util.ClassUtils;

/**
 * The manager of the notify push service.
 *
 */
public enum NotifyManager {

    INSTANCE;

    private final NotifyCacheManager instance = new NotifyCacheManager();

    public NotifyCacheManager server() {
        return instance;
    }

    /**
     * Records the @XPortalNotify classes found in the scanned URLs, by their notify type.
     */
    public void register(final ServletContext ctx, final URL[] urls) throws Exception {
        for (String name : AnnotationUtil.classFinder(urls, XPortalNotify.class.getName()).keySet()) {
            // A class that fails to load ends the loop with an exception, and the types registered
            // before it stay in place.
            Class<?> clazz = ClassUtils.forName(name);
            String type = clazz.getAnnotation(XPortalNotify.class).type();
            // The first class found for a type creates its list and later ones are appended, so
            // calling register twice on the same URLs adds each class twice.
            if (!instance.services.containsKey(type)) {
                instance.services.put(type, new ArrayList<Class<?>>());
            }
            instance.services.get(type).add(clazz);
        }
    }

    public class NotifyCacheManager {

        private final Map<String, List<Class<?>>> services = new HashMap<String, List<Class<?>>>();

        private NotifyCacheManager() {
        }

    }
}
