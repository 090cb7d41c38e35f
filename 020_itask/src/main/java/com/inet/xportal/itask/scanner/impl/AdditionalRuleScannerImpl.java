/*
 * Registers each scanned class that extends AdditionalService and carries @Named into the rule
 * cache of AdditionalManager, keyed by the @Named value, so the business rule class can later be
 * found by that name.
 */
package com.inet.xportal.itask.scanner.impl;

import com.inet.xportal.itask.cache.AdditionalManager;
import com.inet.xportal.itask.rule.AdditionalService;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To store the rule business into the cache of xportal
 * 
 *
 */
@XPortalAnnotationScanner(annotations = {
		"javax.inject.Named"
})
public class AdditionalRuleScannerImpl extends AnnotationScanner {
	private static final Logger logger = LoggerFactory.getLogger(AdditionalRuleScannerImpl.class);

	@Override
	public void analysis(String _className) {
		Class<?> _class = ClassUtils.forName(_className);
		// Both checks must pass, and the asSubclass cast below depends on the first one; a @Named
		// class outside the AdditionalService hierarchy is ignored.
		if (isExtendedFrom(_class, AdditionalService.class)) {
			if (_class.isAnnotationPresent(javax.inject.Named.class)) {
				logger.debug("The businss action: " + _className);
				String name = _class.getAnnotation(javax.inject.Named.class).value();
				logger.debug("Name:" + name);
				AdditionalManager.INSTANCE.rule().setItem(name, _class.asSubclass(AdditionalService.class));
			}
		}
	}

}
