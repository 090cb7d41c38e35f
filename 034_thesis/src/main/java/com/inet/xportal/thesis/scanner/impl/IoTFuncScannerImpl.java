/*
 * Registers IoT function classes found during annotation scanning: each class name passed to
 * analysis is loaded, and only classes that carry both the Named and the IoTV8Annotation
 * annotations are stored in the shared IoTFuncManager context under the annotation's name.
 */
package com.inet.xportal.thesis.scanner.impl;

import com.inet.xportal.thesis.annotation.IoTV8Annotation;
import com.inet.xportal.thesis.cache.IoTFuncManager;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;

/**
 * <p>IoTFuncScannerImpl</p>
 */
@XPortalAnnotationScanner(annotations = "javax.inject.Named")
public class IoTFuncScannerImpl extends AnnotationScanner {

    @Override
    public void analysis(final String className) {
        Class<?> module = ClassUtils.forName(className);
        // A class annotated with Named alone is skipped, even though the scanner is registered for
        // that annotation.
        if (module.isAnnotationPresent(Named.class) && module.isAnnotationPresent(IoTV8Annotation.class)) {
            IoTV8Annotation function = module.getAnnotation(IoTV8Annotation.class);
            IoTFuncManager.INSTANCE.ctx().setItem(function.name(), module);
        }
    }

}
