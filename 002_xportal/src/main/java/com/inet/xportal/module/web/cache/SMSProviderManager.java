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

public enum SMSProviderManager {

    INSTANCE;

    private final SMSProviderManagerCache instance = new SMSProviderManagerCache();

    public SMSProviderManagerCache provider() {
        return instance;
    }

    public NotifyProvider factory(String name) {

        // The scan runs at most once per process. The flag is set before scanning, so a scan that
        // fails is never repeated.
        if (!provider().scanned) {
            provider().scanned = true;
            // Scanning is skipped if the cache already holds providers.
            if (provider().cacheSize() <= 0) {
                try {
                    HashMap<String, ?> clazzs = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), new String[]{SmsAnnotation.class.getName()});
                    if (!CollectionUtils.isEmpty(clazzs)) {
                        for (String str : clazzs.keySet()) {
                            Class<?> clazz = ClassUtils.forName(str);
                            // Only classes extending SmsService are registered; other classes
                            // carrying the annotation are ignored.
                            if (ClazzUtils.isExtendedFrom(clazz, SmsService.class)) {
                                SmsAnnotation sms = clazz.getAnnotation(SmsAnnotation.class);
                                NotifyProvider item = new NotifyProvider();
                                item.setName(sms.name());
                                item.setBeanClass(SMSServiceProvider.class);
                                item.setSmsClass((Class<? extends SmsService>) clazz);
                                item.setPrice(sms.price());
                                item.setCurrencyCode(sms.currency());
                                WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).add(item);
                            }
                        }
                    }
                } catch (Throwable ex) {
                }
            }
        }
        return provider().getItem(name);
    }

    public class SMSProviderManagerCache extends MemoryCacheManager<NotifyProvider> {

        private boolean scanned = false;

        private SMSProviderManagerCache() {
        }

    }
}
