/*
 * Fixes the request flow for scanning services: service first asks ServiceScanManager for the
 * classes registered under serviceKey that pass serviceMatched. It then passes that list, with the
 * action and parameters, to biz. Subclasses supply the key and biz but cannot change this order,
 * because service is final.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动扫描系统中指定应用的特定业务逻辑模块
 */
public abstract class AbstractServiceScanner extends DataServiceMarker {
	protected static final Logger logger = LoggerFactory
			.getLogger(AbstractServiceScanner.class);

	@Override
	protected final WebDataService service(final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {
		final List<Class<?>> extended = scanner();
		return biz(extended, action, params);
	}

	/**
	 * Can be overridden to change how the class list is obtained before it reaches biz.
	 */
	protected List<Class<?>> scanner() {
		return ServiceScanManager.INSTANCE.scan(serviceKey(), serviceMatched());
	}

	protected abstract String serviceKey();

	protected abstract WebDataService biz(final List<Class<?>> extended,
			AbstractBaseAction action, final Map<String, Object> params)
			throws WebOSBOException;
}
