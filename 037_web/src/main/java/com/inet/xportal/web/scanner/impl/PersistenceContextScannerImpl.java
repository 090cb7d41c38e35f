/*
 * Looks at MagicPersistence subclasses that may carry PersistenceContext fields, only in a web
 * environment. Classes outside that hierarchy are skipped. For the rest, each declared field is
 * checked for the annotation.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.jpa.MagicPersistence;
import com.inet.xportal.web.scanner.AnnotationScanner;

import java.lang.reflect.Field;

import javax.persistence.PersistenceContext;

import org.apache.shiro.util.ClassUtils;

/**
 * Scans implementations which extend MagicPersistence for fields annotated with PersistenceContext.
 * Such fields are currently not processed.
 */
@XPortalAnnotationScanner(annotations = "javax.persistence.PersistenceContext")
public class PersistenceContextScannerImpl extends AnnotationScanner {

	@Override
	public void analysis(String className) {

		if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment())
			return;
		
		Class<?> clazz = ClassUtils.forName(className);

		// Annotated fields in classes that do not extend MagicPersistence are never inspected.
		if (!isExtendedFrom(clazz, MagicPersistence.class)) {
			return;
		}

		if (clazz.getDeclaredFields() == null) {
			return;
		}

		Field[] fields = clazz.getDeclaredFields();

        // getDeclaredFields covers only fields of this class itself, not inherited ones, and
        // includes private fields.
        for (Field field : fields) {
            PersistenceContext pContext = field.isAnnotationPresent(PersistenceContext.class) 
            	? field.getAnnotation(PersistenceContext.class) : null;

            if (pContext != null)  {
            }
        }
	}
}
