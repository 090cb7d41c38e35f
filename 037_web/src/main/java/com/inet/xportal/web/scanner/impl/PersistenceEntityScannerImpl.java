/*
 * In a web environment, computes a bean size for each Entity class through BeanUtil and caches it
 * in EntitySizeManager under the class name.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.cache.EntitySizeManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.BeanUtil;

import javax.persistence.Entity;

import org.apache.shiro.util.ClassUtils;

/**
 * Records the bean size of each class annotated with Entity.
 *
 */
@XPortalAnnotationScanner(annotations = { "javax.persistence.Entity" })
public class PersistenceEntityScannerImpl extends AnnotationScanner {

	@Override
	public void analysis(String className) {
		
		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;

		Class<?> clazz = ClassUtils.forName(className);

		if (!(clazz.isAnnotationPresent(Entity.class)))
			return;

		int size = BeanUtil.getClassBeanSize(clazz, true);
		
		// A size of zero or less is not recorded, so such entities have no entry in the size
		// cache.
		if (size > 0) {
			EntitySizeManager.INSTANCE.entity().setItem(className, size);
		}
	}
}
