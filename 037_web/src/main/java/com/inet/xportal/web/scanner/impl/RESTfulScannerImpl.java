/*
 * Registers RESTful service classes found during scanning. In a web environment, a class must pass
 * the RESTfulServiceMarker check and carry both XPortalRESTfulRequest and a JAX-RS Path. Such a
 * class is mapped under the configured REST prefix into RESTfulManager, and is optionally secured
 * for the current site through PageUtil. Nothing is registered when SiteManager returns no current
 * site.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.cache.RESTfulManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.RestDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.PageUtil;

import javax.ws.rs.Path;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>XPortal RESTful service configure Annotation Scanner Implemention.</p>
 * 
 *
 */
@XPortalAnnotationScanner(annotations="com.inet.xportal.web.annotation.XPortalRESTfulRequest", afterCreated = true)
public class RESTfulScannerImpl extends AnnotationScanner {

	protected static final Logger logger = LoggerFactory.getLogger(RESTfulScannerImpl.class);
	
	@Override
	public void analysis(String className) {
		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
			return;
		}
		
		Class<?> clazz = ClassUtils.forName(className);
		if (!isExtendedFrom(clazz, RESTfulServiceMarker.class)){
			return;
		}
		if(clazz.isAnnotationPresent(XPortalRESTfulRequest.class) && clazz.isAnnotationPresent(Path.class)) {
			Path path = clazz.getAnnotation(Path.class);
			XPortalRESTfulRequest rest = clazz.getAnnotation(XPortalRESTfulRequest.class);
			
			SiteDTO site = SiteManager.INSTANCE.getSiteDTO();
			if(site != null) {
				logger.debug("Site prefix {}", site.getPrefix());
				String pattern = ConfigureLoader.INSTANCE.ini().getRestPrefix()+path.value();
				logger.debug("RESTFUL class {} path {}", className, pattern);
				pattern = PageUtil.uriBuilder(pattern, "/**");
				
				RESTfulManager.INSTANCE.restful().setItem(pattern, new RestDTO(ConfigureLoader.INSTANCE.ini().getRestPrefix()+path.value(), rest.inherit(), rest.restrict()));
				
				// Security is applied only when secure() is non-empty, and only for the prefix of
				// the single site returned above.
				if (StringUtils.hasLength(rest.secure())) {
					logger.debug("RestUrl is secured path {} with site prefix {}", pattern, site.getPrefix());
					PageUtil.pageSecurity(rest.secure(), site.getPrefix(), pattern, false);
				} 	
			}
		}
	}

}
