/*
 * Registers web firewall action classes. In a web environment, a class that passes the Action
 * check and carries XPortalWAFAction is stored in WAFFactory, keyed by its Named value. The class
 * itself is stored, not an instance.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalWAFAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.waf.Action;
import com.inet.xportal.web.waf.WAFFactory;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner the class that implements {@link Action} interface.
 *
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalWAFAction", order = 3000.0f)
public class WAFActionScannerImpl extends AnnotationScanner {

    private static final Logger logger = LoggerFactory.getLogger(WAFActionScannerImpl.class);

    @Override
    public void analysis(String clazzName) {
        if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
            //  Single environment does not implement the following scanners
            return;
        }
        Class<?> beanClass = ClassUtils.forName(clazzName);
        //加入的class只能是Action的子类
        if (!isExtendedFrom(beanClass, Action.class)) {
            return;
        }
        // A class with XPortalWAFAction but no Named annotation passes this check yet is never
        // registered, because the bean name is the registry key.
        if (beanClass.isAnnotationPresent(XPortalWAFAction.class)) {
            logger.debug("The web firewall action class: " + clazzName);
            if (beanClass.isAnnotationPresent(Named.class)) {
                Named named = beanClass.getAnnotation(Named.class);
                // The cast to Class<Action> is not checked at runtime; it rests on the
                // isExtendedFrom check above.
                WAFFactory.INSTANCE.factory().setItem(named.value(), (Class<Action>) beanClass);
            }
        }
    }
}
