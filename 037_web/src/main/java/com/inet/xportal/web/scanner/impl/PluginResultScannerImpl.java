/*
 * Maps plugin result names to the classes that implement them, only in a web environment. Each
 * class carrying XPortalPluginResult is cached in ResultActionManager under the annotation's name.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.cache.ResultActionManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers classes annotated with @XPortalPluginResult as result actions,
 * keyed by the annotation name.
 *
 */

@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalPluginResult", order = 1)
public class PluginResultScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(PluginResultScannerImpl.class);
	
	@Override
	public void analysis(String className) {
		
		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;

		Class<?> clazz = ClassUtils.forName(className);

		// The check reads the annotation on the loaded class, so a class only listed by the scan
		// but without the annotation adds nothing.
		if (clazz.isAnnotationPresent(XPortalPluginResult.class)) {
			
			logger.debug("The result class : {} ", className);
			
			final XPortalPluginResult annotation = clazz.getAnnotation(XPortalPluginResult.class);
			
			// The class name string is stored, not the Class or an instance, so the result class
			// is loaded again wherever the entry is used.
			ResultActionManager.INSTANCE.cache().setItem(annotation.name(), className);
			
		}
	}
}
