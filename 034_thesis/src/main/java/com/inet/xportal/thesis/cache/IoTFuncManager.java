/*
 * Enum singleton holding one named local cache typed by Class, created once and returned to every
 * caller through ctx().
 */
package com.inet.xportal.thesis.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

public enum IoTFuncManager {

    INSTANCE;

    private final IoTV8Cache ctx = new IoTV8Cache();

    public IoTV8Cache ctx() {
        return ctx;
    }

    public class IoTV8Cache extends LocalCacheManager<Class<?>> {
        private IoTV8Cache() {
            super("iot-v8");
        }
    }
}
