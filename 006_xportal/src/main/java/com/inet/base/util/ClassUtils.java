package com.inet.base.util;

/**
 * Class loading by name.
 */
public class ClassUtils {

    /**
     * Loads the class through the thread's context class loader, then through this class's loader.
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ex) {
                // tried below with this class's loader
            }
        }
        return Class.forName(className);
    }
}
