/*
 * Registers business-context classes found by the annotation scanner. For a class that carries
 * both XPortalBizContext and Named, analysis collects its fact methods into a map from method name
 * to the simple name of the return type. If at least one such method is found, a BusinessAction
 * built from the class and that map is stored in the BizContextManager service under the Named
 * value. Classes that lack either annotation are ignored.
 */
package com.inet.xportal.rule.scanner.impl;

import com.inet.xportal.rule.annotation.XPortalBizContext;
import com.inet.xportal.rule.annotation.XPortalFactRule;
import com.inet.xportal.rule.cache.BizContextManager;
import com.inet.xportal.rule.data.BusinessAction;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner for supported bean class for facts base.
 * 
 * 
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.rule.annotation.XPortalBizContext",
    order = 120)
public class BizContextScannerImpl extends AnnotationScanner {

  private static final Logger logger = LoggerFactory.getLogger(BizContextScannerImpl.class);

  @Override
  public void analysis(final String className) {
    // The class is loaded outside the try block, so a loading failure propagates to the caller
    // instead of being logged.
    Class<?> clazz = ClassUtils.forName(className);
    if (!clazz.isAnnotationPresent(XPortalBizContext.class)
        || !clazz.isAnnotationPresent(Named.class)) {
      return;
    }
    logger.debug("The businss action: {} ", className);
    String name = clazz.getAnnotation(Named.class).value();
    logger.debug("Name:" + name);
    XPortalBizContext ant = clazz.getAnnotation(XPortalBizContext.class);
    Map<String, String> methods = new HashMap<>();
    try {
      // getMethods yields public methods only, inherited ones included.
      for (Method m : clazz.getMethods()) {
        if (!m.isAnnotationPresent(XPortalFactRule.class)) {
          continue;
        }
        // The match uses equals, so the single parameter must be exactly the annotation's context
        // class; a method taking a subclass or supertype of it is skipped.
        if (null == m.getParameterTypes() || m.getParameterTypes().length != 1
            || !m.getParameterTypes()[0].equals(ant.context())) {
          continue;
        }
        // A fact method must return a value; void methods are skipped because the map records the
        // return type.
        if (m.getReturnType().equals(Void.TYPE)) {
          continue;
        }
        // Keyed by name only, so when overloads qualify, the one iterated last replaces the
        // earlier entry.
        methods.put(m.getName(), m.getReturnType().getSimpleName());
      }
    } catch (Throwable e) {
      // Methods gathered before the failure stay in the map and are still registered below.
      logger.error("Cannot analyse business context class: " + className, e);
    }
    // With no qualifying methods nothing is registered, so an earlier entry under the same name is
    // left untouched.
    if (methods.size() > 0) {
      BizContextManager.INSTANCE.service().setItem(name, new BusinessAction(clazz, methods));
    }
  }
}
