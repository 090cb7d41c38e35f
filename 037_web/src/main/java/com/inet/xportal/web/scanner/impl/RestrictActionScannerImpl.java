/*
 * Collects restriction rule actions. In a web environment, a class must pass the RestrictAction
 * check and carry both XPortalRestrictAction and javax.inject Named. Such a class is recorded in
 * RestrictionFactory under the annotation's type, as a RestrictionDTO holding the class and its
 * bean name. No instance is created here.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.license.RestrictAction;
import com.inet.xportal.web.license.RestrictionDTO;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner the class that implements {@link RestrictAction} interface.
 *
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalRestrictAction", order = 3000.0f)
public class RestrictActionScannerImpl extends AnnotationScanner {

    private static final Logger logger = LoggerFactory.getLogger(RestrictActionScannerImpl.class);

    @Override
    public void analysis(String clazzName) {
        if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
            //  Single environment does not implement the following scanners
            return;
        }
        Class<?> beanClass = ClassUtils.forName(clazzName);
        if (!isExtendedFrom(beanClass, RestrictAction.class)) {
            return;
        }
        // Both annotations must be present; a class carrying only XPortalRestrictAction is
        // ignored.
        if (beanClass.isAnnotationPresent(XPortalRestrictAction.class) && beanClass.isAnnotationPresent(Named.class)) {
            logger.debug("The restrict rule action class: " + clazzName);
            if (beanClass.isAnnotationPresent(Named.class)) {
                Named named = beanClass.getAnnotation(Named.class);
                XPortalRestrictAction restrict = beanClass.getAnnotation(XPortalRestrictAction.class);
                RestrictionDTO dto = new RestrictionDTO();
                dto.setClazz(beanClass);
                dto.setBeanName(named.value());
                // The entry is keyed by the annotation's type value, not by the bean name stored
                // inside the DTO.
                RestrictionFactory.INSTANCE.factory().setItem(restrict.type(), dto);
            }
        }
    }
}
