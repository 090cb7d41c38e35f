/*
 * Turns exception classes into global error mappings. Each scanned class is loaded and skipped
 * unless it derives from WebOsException and carries XPortalExceptionMapping. The annotation's uri,
 * prefixed with the context path, is added to the WAF factory's excluded URIs. An ErrorDTO keyed
 * by the annotation's result is stored in the global error cache.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;
import com.inet.xportal.web.cache.GlobalErrorManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ErrorDTO;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.waf.WAFFactory;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The global exception class define by user
 *
 */

@XPortalAnnotationScanner(annotations = {"com.inet.xportal.web.annotation.XPortalExceptionMapping"})
public class ExceptionScannerImpl extends AnnotationScanner {

    protected static final Logger LOG = LoggerFactory.getLogger(ExceptionScannerImpl.class);

    @Override
    public void analysis(String className) {
        Class<?> clazz = ClassUtils.forName(className);

        // Annotated classes outside the WebOsException hierarchy are dropped before the annotation
        // is read.
        if (!isExtendedFrom(clazz, WebOsException.class)) {
        	return;
        }
        
        if (clazz.isAnnotationPresent(XPortalExceptionMapping.class)) {
        	
        	final XPortalExceptionMapping annotation = clazz.getAnnotation(XPortalExceptionMapping.class);
            String uri = annotation.uri();
            String result = annotation.result();
            
            LOG.debug(String.format("The exeception class %s[class=%s,uri=%s]", result, className, uri));
            
            LOG.debug("Exclusive URI {}", WebContext.INSTANCE.cache().getCtxPath() + uri);
            
            // With a context path of "/app" and uri "/error/denied", "/app/error/denied" is
            // excluded, while the ErrorDTO keeps the unprefixed uri.
            WAFFactory.INSTANCE.factory().getExcluri().add(WebContext.INSTANCE.cache().getCtxPath() + uri);
            
            // When a result is already mapped, the new entry takes this class but keeps the
            // earlier entry's uri, so the first uri registered for a result stays in the error
            // cache. Every uri is still excluded.
            if (GlobalErrorManager.INSTANCE.cache().contains(result)) {
            	ErrorDTO error = GlobalErrorManager.INSTANCE.cache().getItem(result);
            	GlobalErrorManager.INSTANCE.cache().setItem(result, new ErrorDTO(className, (Class<WebOsException>) clazz, result, error.getUri()));
            } else {
            	GlobalErrorManager.INSTANCE.cache().setItem(result, new ErrorDTO(className, (Class<WebOsException>) clazz, result, uri));
            }
        	
        }
    }
}
