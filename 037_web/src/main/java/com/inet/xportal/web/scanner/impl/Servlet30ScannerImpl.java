/*
 * Handles servlets declared with the standard WebServlet annotation. In a web environment, a class
 * that passes the HttpServlet or Servlet check takes its URL patterns from urlPatterns, or from
 * value when that is empty. If it also carries XPortalPathSecured with a non-empty role, each
 * pattern is secured through PageUtil for every cached site whose prefix is not "xsite". Every
 * pattern is then marked exclusive in PagePatternManager, whether secured or not.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalPathSecured;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.PageUtil;

import javax.servlet.Servlet;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>XPortal Servlet30 annotation Scanner Implemention.</p>
 * 
 *
 */
@XPortalAnnotationScanner(annotations="javax.servlet.annotation.WebServlet", afterCreated = true)
public class Servlet30ScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(Servlet30ScannerImpl.class);

	@Override
	public void analysis(String clazzName) {
		if(!ConfigureLoader.INSTANCE.ini().isWebEnvironment()){
			// Single environment does not implement the following scanners
			return;
		}
		
		Class<?> listenerClass=ClassUtils.forName(clazzName);
		
		// It analyse the new annotation of javax.servlet.http.HttpServlet
		if ((isExtendedFrom(listenerClass, HttpServlet.class) || isExtendedFrom(listenerClass, Servlet.class))){
			if(listenerClass.isAnnotationPresent(WebServlet.class)){
			    logger.debug("Servlet30ScannerImpl {}", clazzName);
				WebServlet servlet = listenerClass.getAnnotation(WebServlet.class);
				String[] urls = servlet.urlPatterns();
				// WebServlet lets patterns be given either way; urlPatterns takes precedence
				// whenever it holds at least one entry.
				if (urls == null || urls.length == 0) {
					urls = servlet.value();
				}
				
				if(listenerClass.isAnnotationPresent(XPortalPathSecured.class)){
					XPortalPathSecured secured=listenerClass.getAnnotation(XPortalPathSecured.class);
					
					if(StringUtils.hasLength(secured.role())){
						// Security here covers every site in the SiteManager cache, not just one
						// current site, so each url is registered once per eligible site prefix.
						for (String key : SiteManager.INSTANCE.cache().getKeys()) {
							SiteDTO site_dto = SiteManager.INSTANCE.cache().getItem(key);
							if (!"xsite".equals(site_dto.getPrefix())) {
								for (String url : urls) {
									logger.debug("RESTFUL secured path {} with site prefix {}", url, site_dto.getPrefix());
									if(url.endsWith("/*")) {
										PageUtil.pageSecurity(secured.role(), site_dto.getPrefix(), url+"*", false);
									}else {
										PageUtil.pageSecurity(secured.role(), site_dto.getPrefix(), url, false);
									}
								}
							}
						}
					}
				}

				for (String url : urls) {
					if(url.endsWith("/*")) {
						PagePatternManager.INSTANCE.pattern().setExclusive(url+"*");
				    }else {
						PagePatternManager.INSTANCE.pattern().setExclusive(url);
					}
				}
			}
		}
	}

}
