/*
 * Inspects each class name passed to analysis and keeps only classes that extend
 * RESTfulServiceMarker and carry both @CamelTransfer and @Path. For those it builds an endpoint
 * URI by joining the configured REST prefix, the class path and the transfer URL, and records it
 * under the transfer's factory name. getEndpoints hands out the map itself, so callers see entries
 * as scanning adds them.
 */
package com.inet.xportal.camel.scanner.impl;

import com.inet.xportal.camel.annotation.CamelTransfer;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.PageUtil;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Path;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CamelTransferScannerImpl extends AnnotationScanner {
    private static final Logger logger = LoggerFactory.getLogger(CamelTransferScannerImpl.class);
    /**
     * Keyed by factory name; a later class with the same factory overwrites the earlier URI.
     */
    private final Map<String, String> endpoints = new HashMap<>();

    /**
     * Get endpoint factories
     *
     * @return endpoint URIs by factory
     */
    public Map<String, String> getEndpoints() {
        return endpoints;
    }

    /**
     * {@inheritDoc}
     *
     * @param className class name
     */
    public void analysis(String className) {
        Class<?> clazz = ClassUtils.forName(className);
        if (isExtendedFrom(clazz, RESTfulServiceMarker.class) && clazz.isAnnotationPresent(CamelTransfer.class) && clazz.isAnnotationPresent(Path.class)) {
            logger.debug("CamelTransferScannerImpl: {}", className);
            CamelTransfer transfer = clazz.getAnnotation(CamelTransfer.class);
            Path path = clazz.getAnnotation(Path.class);
            String prefix = PageUtil.makeURI(ConfigureLoader.INSTANCE.ini().getRestPrefix(), path.value());
            logger.debug("Prefix: {}", prefix);
            String embedURI = PageUtil.makeURI(prefix, transfer.url());
            logger.debug("Embbed : {}", embedURI);
            getEndpoints().put(transfer.factory(), embedURI);
        }
    }
}
