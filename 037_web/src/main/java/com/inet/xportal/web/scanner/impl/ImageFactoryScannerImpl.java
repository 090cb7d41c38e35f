package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalImageFactory;
import com.inet.xportal.web.cache.ImageFactoryManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.ImageMagicFactory;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any such implementations which is extends the ImageMagicFactory and have annotation of XPortalImageFactory
 * will be loaded to the cache as the image factory.
 * 
 * The image factory can be used by the different module which involve the image magic operation.
 * They can avoid developing duplicated classes or methods.
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalImageFactory", order = 2000)
public class ImageFactoryScannerImpl extends AnnotationScanner {

	private static final Logger logger = LoggerFactory.getLogger(ImageFactoryScannerImpl.class);
	
	/**
	 * Caches one ImageMagicFactory per XPortalImageFactory name. The web context bean is tried
	 * first: by Named value when that is non-empty, otherwise by class alone.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void analysis(String className) {
		
		Class<?> clazz = ClassUtils.forName(className);

		if (!(isExtendedFrom(clazz, ImageMagicFactory.class)) || !clazz.isAnnotationPresent(XPortalImageFactory.class))
			return;
		
		logger.debug("The mdb class: " + className);
		
		XPortalImageFactory annotation = clazz.getAnnotation(XPortalImageFactory.class); 
		
		ImageMagicFactory factory = null;
		if (clazz.isAnnotationPresent(Named.class)) {
			Named named = clazz.getAnnotation(Named.class);
			
			// An empty Named value would not identify a bean, so lookup falls back to the class.
			if (StringUtils.hasLength(named.value()))
				factory = (ImageMagicFactory) WebContext.INSTANCE.cache().getBean(named.value(), clazz);
			else
				factory = (ImageMagicFactory) WebContext.INSTANCE.cache().getBean(clazz);

		} else {
			factory = (ImageMagicFactory) WebContext.INSTANCE.cache().getBean(clazz);
		}
		
		String name = annotation.name();
		
		logger.debug("Name:" + name);
		
		// When the context yields no bean, a plain instance is created so the name still gets a
		// factory.
		if (factory != null)
			ImageFactoryManager.INSTANCE.factory().setItem(name, factory);
		else
			ImageFactoryManager.INSTANCE.factory().setItem(name, (ImageMagicFactory) ClassUtils.newInstance(clazz));
	}
	

}
