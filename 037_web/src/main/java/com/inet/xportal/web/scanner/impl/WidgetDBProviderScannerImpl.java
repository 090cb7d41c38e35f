package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalWidgetDBProvider;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.designer.WidgetDynamicHandler;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;

/**
 * Scites scanner implementation, scan the all packages by the scites base rule, and then get the all classes of package, use this scanner analysis all classes,  
 * obtain all annotations of it, last find out widget DB provider annotation defined.
 *
 */
@XPortalAnnotationScanner(annotations="com.inet.xportal.web.annotation.XPortalWidgetDBProvider", order = 3111.0f)
public class WidgetDBProviderScannerImpl extends AnnotationScanner {
	/**
	 * Creates the provider at scan time and installs it on the site handler under the annotation's
	 * name. The subtype check guards the cast, and the class needs a no-argument constructor.
	 */
	@Override
	public void analysis(String clazzName) {
		if(!ConfigureLoader.INSTANCE.ini().isWebEnvironment()){
			// Single environment does not implement the following scanners
			return;
		}
		
		Class<?> bean = ClassUtils.forName(clazzName);
		if(!isExtendedFrom(bean, WidgetDynamicHandler.class)){
			// the clz is not the sub class of WidgetDynamicHandler
			return;
		}
		
		if(bean.isAnnotationPresent(XPortalWidgetDBProvider.class)){
			XPortalWidgetDBProvider dbprovider=bean.getAnnotation(XPortalWidgetDBProvider.class);
			ConfigureLoader.INSTANCE.ini().getSiteHandler().
				setWidgetDynamicHandler(dbprovider.name(), (WidgetDynamicHandler) ClassUtils.newInstance(bean));
		}	
		
	}

}
