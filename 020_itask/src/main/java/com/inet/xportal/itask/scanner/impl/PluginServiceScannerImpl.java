/*
 * Caches the services that back activity plugins. For each scanned class carrying @PluginService,
 * it builds a PluginServiceDTO from the class's page-request URI, the plugin type and the bean
 * name. It stores the DTO in PluginServiceManager under a key derived from the plugin and the
 * type. The scanner is declared with order 2000.0.
 */
package com.inet.xportal.itask.scanner.impl;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.cache.PluginServiceManager;
import com.inet.xportal.itask.data.PluginServiceDTO;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PluginServiceScannerImpl stores service associated with activity plugins
 * at the cached model
 * 
 * @see com.inet.xportal.itask.cache.PluginServiceManager
 * 
 *
 */
@XPortalAnnotationScanner(annotations = { "com.inet.xportal.itask.annotation.PluginService" }, order = 2000.0F)
public class PluginServiceScannerImpl extends AnnotationScanner {
    private static final Logger logger = LoggerFactory.getLogger(PluginServiceScannerImpl.class);

    @Override
    public void analysis(String className) {
        Class<?> class_ = ClassUtils.forName(className);
        // All four conditions must hold, because each annotation supplies part of the DTO; a class
        // without the data-service marker, @XPortalPageRequest, @Named or @PluginService is
        // skipped without a log entry.
        if (isExtendedFrom(class_, DataServiceMarker.class) && class_.isAnnotationPresent(XPortalPageRequest.class)
                && class_.isAnnotationPresent(javax.inject.Named.class)
                && class_.isAnnotationPresent(PluginService.class)) {
            javax.inject.Named named = class_.getAnnotation(javax.inject.Named.class);
            XPortalPageRequest portalPageRequest = class_.getAnnotation(XPortalPageRequest.class);
            PluginService pluginService = class_.getAnnotation(PluginService.class);
            PluginServiceDTO pluginServiceDTO = new PluginServiceDTO();
            pluginServiceDTO.setService(portalPageRequest.uri());
            pluginServiceDTO.setType(pluginService.type());
            pluginServiceDTO.setBeanName(named.value());
            logger.debug("Plugin {} is cached with tyep: {}!", pluginService.plugin(), pluginService.type());
            // The key comes from keyBuilder(plugin, type), so two classes that declare the same
            // plugin and type pair map to the same cache key.
            PluginServiceManager.INSTANCE.service()
                    .setItem(PluginServiceManager.INSTANCE.keyBuilder(pluginService.plugin(), pluginService.type()),
                            pluginServiceDTO);
        }
    }

}
