/*
 * Registers page-forward services by name, and only in a web environment. A class qualifies only
 * if it is a PageForwardMarker and carries javax.inject.Named. The Named value becomes the key in
 * ForwardServiceManager's service cache.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.cache.ForwardServiceManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.PageForwardMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Services which implemented PageForwardMarker.
 * 
 * All such services have unique name, it is defined by javax.inject.Named annotation
 * @see com.inet.xportal.web.interfaces.PageForwardMarker
 *
 */

@XPortalAnnotationScanner(annotations = "javax.inject.Named", order = 10000)
public class ForwardServiceScannerImpl extends AnnotationScanner {
	
	private static final Logger logger = LoggerFactory.getLogger(ForwardServiceScannerImpl.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void analysis(String clazzName){

		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;

		Class<?> clazz = ClassUtils.forName(clazzName);
		

		// Both conditions are required; a PageForwardMarker without Named has no key and is
		// ignored.
		if (!(isExtendedFrom(clazz, PageForwardMarker.class)) || !clazz.isAnnotationPresent(Named.class))
			return;
		
		logger.debug("The dataservice class: " + clazzName);
		
		String name = clazz.getAnnotation(Named.class).value();
		
		logger.debug("Name:" + name);
		
		// The Class object is stored, not an instance, so creating the service is left to whoever
		// reads this cache.
		ForwardServiceManager.INSTANCE.services().setItem(name, clazz);
		
	}
	
}
