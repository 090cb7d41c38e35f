/*
 * Collects servlet context listeners marked with XPortalListener. In a web environment, a class
 * that passes the ServletContextListener check and carries the annotation is instantiated
 * immediately. It is then stored in ListenerManager under its class name.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalListener;
import com.inet.xportal.web.cache.ListenerManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.servlet.ServletContextListener;

import org.apache.shiro.util.ClassUtils;

/**
 * <p>XPortal WebListener annotation Scanner Implemention.</p> 
 * 
 * 
 */
@XPortalAnnotationScanner(annotations="com.inet.xportal.web.annotation.XPortalListener", order= 10f)
public class WebListenerScannerImpl extends AnnotationScanner {

	@Override
	public void analysis(String clazzName) {
		if(!ConfigureLoader.INSTANCE.ini().isWebEnvironment()){
			// Single environment does not implement the following scanners
			return;
		}
		
		Class<?> listenerClass=ClassUtils.forName(clazzName);
		if(isExtendedFrom(listenerClass, ServletContextListener.class) && listenerClass.isAnnotationPresent(XPortalListener.class)) {
			// The listener is created here, at scan time, and keyed by the class name exactly as
			// passed in.
			ListenerManager.INSTANCE.listener().setItem(clazzName, (ServletContextListener)ClassUtils.newInstance(listenerClass));
		}
	}

}
