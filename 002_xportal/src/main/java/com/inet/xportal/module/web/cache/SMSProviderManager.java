/*
 * Discovers SMS provider classes by annotation scanning, registers each one as a NotifyProvider,
 * then serves providers by name from an in-memory cache. factory is synchronized, so the scan and
 * the scanned flag kept on the cache object are handled by one caller at a time. The final lookup
 * always goes to the cache, whether or not a scan ran.
 */
package com.inet.xportal.module.web.cache;

import com.inet.xportal.module.web.bo.NotifyProviderBO;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.plugin.SMSServiceProvider;
import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.web.cache.MemoryCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.HashMap;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SMSProviderManager {

    INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger(SMSProviderManager.class);

    private final SMSProviderManagerCache instance = new SMSProviderManagerCache();

    public SMSProviderManagerCache provider() {
        return instance;
    }

    public synchronized NotifyProvider factory(String name) {

        // The scan runs at most once per process unless it fails, in which case the flag is
        // cleared so the scan is repeated on a later call.
        if (!provider().scanned) {
            provider().scanned = true;
            // A cache that already holds entries skips the scan, yet the flag stays set, so no
            // later call scans either.
            if (provider().cacheSize() <= 0) {
                try {
                    // Classes under the configured scan URL that carry SmsAnnotation come back
                    // keyed by class name.
                    HashMap<String, ?> clazzs = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), new String[]{SmsAnnotation.class.getName()});
                    if (!CollectionUtils.isEmpty(clazzs)) {
                        for (String str : clazzs.keySet()) {
                            try {
                                Class<?> clazz = ClassUtils.forName(str);
                                // Annotated classes that do not extend SmsService are passed over
                                // without a log entry.
                                if (ClazzUtils.isExtendedFrom(clazz, SmsService.class)) {
                                    SmsAnnotation sms = clazz.getAnnotation(SmsAnnotation.class);
                                    NotifyProvider item = new NotifyProvider();
                                    item.setName(sms.name());
                                    item.setBeanClass(SMSServiceProvider.class);
                                    // The cast is backed by the isExtendedFrom check above; name,
                                    // price and currency come from the annotation, while the bean
                                    // class is always SMSServiceProvider.
                                    item.setSmsClass((Class<? extends SmsService>) clazz);
                                    item.setPrice(sms.price());
                                    item.setCurrencyCode(sms.currency());
                                    WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).add(item);
                                }
                            } catch (Throwable ex) {
                                // A failing class is logged and skipped; the remaining classes are
                                // still registered and the flag is not cleared.
                                logger.warn("SMS provider {} could not be registered", str, ex);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    provider().scanned = false;
                    logger.warn("SMS provider scan failed", ex);
                }
            }
        }
        return provider().getItem(name);
    }

    public class SMSProviderManagerCache extends MemoryCacheManager<NotifyProvider> {

        /**
         * Read and written only inside the synchronized factory method.
         */
        private boolean scanned = false;

        private SMSProviderManagerCache() {
        }

    }
}
