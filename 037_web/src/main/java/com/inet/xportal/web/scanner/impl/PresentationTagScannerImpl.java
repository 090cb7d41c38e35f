/*
 * Registers classes marked with XPortalPresentationTag as presentation tags. When the loaded
 * configuration reports a web environment, the class is loaded by name. If it carries the
 * annotation, its name is handed to the CloudParserEngine cache.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.velocity.CloudParserEngine;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>XPortal PagePresentationTag Annotation Scanner Implemention.</p>
 * 
 *
 */
@XPortalAnnotationScanner(annotations="com.inet.xportal.web.annotation.XPortalPresentationTag")
public class PresentationTagScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(PresentationTagScannerImpl.class);

	@Override
	public void analysis(String clazzName) {
		if(!ConfigureLoader.INSTANCE.ini().isWebEnvironment()){
			// Single environment does not implement the following scanners
			return;
		}
		Class<?> beanClass=ClassUtils.forName(clazzName);
		if(beanClass.isAnnotationPresent(XPortalPresentationTag.class)){
			logger.debug("Presentation class {}", clazzName);
			// Only the class name is cached; no instance of the tag class is created here.
			CloudParserEngine.INSTANCE.cache().addPresentationTag(clazzName);
		}
	}

}
