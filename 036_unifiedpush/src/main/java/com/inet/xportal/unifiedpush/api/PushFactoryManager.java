/*
 * Holds the PushFactory used by the module. It is chosen once, when the enum is initialized: the
 * bean named PushCDIFactoryBO if the context returns one, otherwise PushRestFactoryBO.
 */
package com.inet.xportal.unifiedpush.api;

import com.inet.xportal.web.context.WebContext;

public enum PushFactoryManager {
    INSTANCE;

    private final PushFactoryCacheManager instance = new PushFactoryCacheManager();

    public PushFactoryCacheManager factory() {
        return instance;
    }

    public PushFactory service() {
        return factory().factory;
    }

    public class PushFactoryCacheManager {

        private PushFactory factory = WebContext.INSTANCE.cache().getBean("PushCDIFactoryBO", PushFactory.class);

        /**
         * The field initializer runs before this body, so the null check sees the result of the
         * first lookup.
         */
        private PushFactoryCacheManager() {
            if (factory == null) {
                factory = WebContext.INSTANCE.cache().getBean("PushRestFactoryBO", PushFactory.class);
            }
        }
    }
}
