/*
 * Records message-driven beans for later subscription, and only in a web environment. A class
 * qualifies when it is a MessageListener annotated with MessageDriven. Its class name is cached in
 * MDBQueueManager under the MessageDriven name.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.cache.MDBQueueManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.ejb.MessageDriven;
import javax.jms.MessageListener;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messager driver bean.  
 * 
 * The mdb will subscribe a queue or topic from jms server.
 * All such mdb annotated MessageDriven and extended the MessageListener.
 */

@XPortalAnnotationScanner(annotations = "javax.ejb.MessageDriven", order = 200)
public class MDBServiceScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(MDBServiceScannerImpl.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void analysis(String className) {
		
		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;
		
		Class<?> clazz = ClassUtils.forName(className);

		// Implementing MessageListener alone is not enough; the MessageDriven annotation is what
		// supplies the queue key.
		if (!(isExtendedFrom(clazz, MessageListener.class)) || !clazz.isAnnotationPresent(MessageDriven.class))
			return;
		
		logger.debug("The mdb class: " + className);

		String name = clazz.getAnnotation(MessageDriven.class).name();
		
		logger.debug("Name:" + name);
		
		// Only the class name string is stored, so the class is loaded again by whoever consumes
		// the queue entry.
		MDBQueueManager.INSTANCE.queue().setItem(name, className);
		
	}
	

}
