/*
 * Registers data exchange endpoints found during annotation scanning. A scanned class that extends
 * DataExchangeService and carries both ExchangeEndpoint and Named is recorded in the shared
 * endpoint cache under the endpoint name, together with its bean name and class, so later code can
 * fetch the bean from the container.
 */
package com.inet.xportal.framecore.scanner.impl;

import com.inet.xportal.framecore.annotation.ExchangeEndpoint;
import com.inet.xportal.framecore.cache.EndpointTransferManager;
import com.inet.xportal.framecore.data.EndpointTransfer;
import com.inet.xportal.framecore.transfer.DataExchangeService;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;

/**
 * Endpoint implement class
 *
 */
@XPortalAnnotationScanner(annotations = {
    "com.inet.xportal.framecore.annotation.ExchangeEndpoint"
})
public class EndpointTransferScannerImpl extends AnnotationScanner {

    @Override
    public void analysis(String className) {
        // Scanning is skipped entirely when the loader reports a non-web environment, so no
        // endpoints are registered there.
        if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
            return;
        }

        Class<?> clazz = ClassUtils.forName(className);
        // All three checks must pass, because the Named value becomes the bean name used for the
        // later lookup.
        if (!isExtendedFrom(clazz, DataExchangeService.class)
                || !clazz.isAnnotationPresent(ExchangeEndpoint.class)
                || !clazz.isAnnotationPresent(Named.class)) {
            return;
        }

        ExchangeEndpoint ep = clazz.getAnnotation(ExchangeEndpoint.class);
        Named bean = clazz.getAnnotation(Named.class);

        EndpointTransfer transder = new EndpointTransfer();
        transder.setBeanName(bean.value());
        transder.setBeanClazz(clazz);
        EndpointTransferManager.INSTANCE.endpoint().setItem(ep.name(), transder);
    }
}
