/*
 * Collects data services that other applications may call. A class qualifies only when it is a
 * DataServiceMarker and carries both XPortalDataInterchage and Named. Its Named value is wrapped
 * in an InterchangeServiceDTO and cached under the annotation's application and name together.
 * This scanner does not check for a web environment.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalDataInterchage;
import com.inet.xportal.web.cache.ServiceInterchangeManager;
import com.inet.xportal.web.data.InterchangeServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load all dataservices which can be invoked from other applications.
 * @see com.inet.xportal.web.annotation.XPortalDataInterchage
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalDataInterchage", order = 60)
public class InterchangeScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(InterchangeScannerImpl.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void analysis(String className) {
		
		Class<?> clazz = ClassUtils.forName(className);

		// Any one of the three checks failing skips the class, so an interchange annotation alone
		// registers nothing.
		if (!(isExtendedFrom(clazz, DataServiceMarker.class)) || !clazz.isAnnotationPresent(XPortalDataInterchage.class) || !clazz.isAnnotationPresent(Named.class))
			return;
		
		logger.debug("The interchage class {}", className);

		String serviceName = clazz.getAnnotation(Named.class).value();
		
		logger.debug("Name {}", serviceName);

		XPortalDataInterchage annotation = clazz.getAnnotation(XPortalDataInterchage.class);
		
		// Only the application is trimmed, so " crm " and "crm" land under the same application
		// key, while the name is used exactly as written.
		String application = annotation.application().trim();
		String name = annotation.name();
		
		InterchangeServiceDTO service = new InterchangeServiceDTO(serviceName);
		
		logger.debug("Cach {} service from {} application", name, application);

		// The two-part key lets two applications expose services under the same name without
		// sharing an entry.
		ServiceInterchangeManager.INSTANCE.service().setItem(application, name, service);
		
	}

}
