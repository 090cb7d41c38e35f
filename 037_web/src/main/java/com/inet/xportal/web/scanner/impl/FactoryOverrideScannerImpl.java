package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;

/**
 * Scan all 3rd party customized implementation on the factory interface.
 * 
 * The customized factory class will replace the default factory class
 * which embed in the XPortal framework.
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalOverride", order = 1)
public class FactoryOverrideScannerImpl extends AnnotationScanner {

	/**
	 * Outside a web environment no override is registered.
	 */
	@Override
	public void analysis(String className) {
		
		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;
		
		Class<?> clazz = ClassUtils.forName(className);
		
		if (clazz.isAnnotationPresent(XPortalOverride.class)) {
			XPortalOverride annotation = clazz.getAnnotation(XPortalOverride.class);
			
			// A new instance of the annotated class is created for each scanned class and
			// registered under the annotation's region.
			OverrideFactory.INSTANCE.register(annotation.region(), true, ClassUtils.newInstance(clazz));
			
		}
		
	}

}
