/*
 * Registers each class annotated with XPortalCloudTag into the CloudParserEngine tag cache, under
 * the tag's name and type. This happens only when the configuration reports a web environment.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.velocity.CloudParserEngine;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations={"com.inet.xportal.web.annotation.XPortalCloudTag"})
public class CloudTagScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(CloudTagScannerImpl.class);
	
	@Override
	public void analysis(String pClazz) {
		//非Web环境下不解析标签
		if(!ConfigureLoader.INSTANCE.ini().isWebEnvironment()){
			return;
		}
		Class clazz = ClassUtils.forName(pClazz);
		// The class was found through this annotation, but it is checked again before the cast.
		if(clazz.isAnnotationPresent(XPortalCloudTag.class)){
			XPortalCloudTag tag = (XPortalCloudTag)clazz.getAnnotation(XPortalCloudTag.class);
			logger.debug(String.format("Cloud tag %s[class=%s]", tag.name(),pClazz));
			// Only the class name string is stored, not the Class object.
			CloudParserEngine.INSTANCE.cache().addCloudTag(tag.name(), tag.type(), pClazz);
		}
	}

}
