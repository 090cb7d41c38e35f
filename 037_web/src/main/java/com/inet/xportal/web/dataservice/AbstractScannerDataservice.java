/*
 * Turns scan results into beans. The scan accepts classes that extend or implement
 * serviceInterface and pass annotationsMatched, and it is keyed by the interface's fully qualified
 * name. Each accepted class is looked up as a bean in the web context cache, and the resulting
 * list goes to the subclass's service method together with the action and parameters.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * 自动扫描系统中指定应用的特定业务逻辑模块
 */
public abstract class AbstractScannerDataservice<T> extends AbstractServiceScanner {

	@Override
	protected final WebDataService biz(final List<Class<?>> extended, final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {
		final List<T> biz = beansMatched(extended);
		return service(biz, action, params);
	}

	/**
	 * 扫描匹配判断，默认判断当前的Component是否实现了指定的接口
	 */
	@Override
	protected ServiceScanManager.IServiceMatched serviceMatched() {
		return new ServiceScanManager.IServiceMatched() {
			@Override
			public boolean serviceMatched(final Class<?> clazz) {
				return ClazzUtils.isExtendedFrom(clazz, serviceInterface()) && annotationsMatched(clazz);
			}
		};
	}

	@Override
	protected final String serviceKey() {
		return serviceInterface().getName();
	}

	protected List<T> beansMatched(final List<Class<?>> extended) {
		// Returns null rather than an empty list when no classes were found. Classes with no
		// registered bean are skipped, so the list can be shorter than the input, or even empty.
		if (!CollectionUtils.isEmpty(extended)) {
			final List<T> beans = new ArrayList<T>();
			for (final Class<?> clazz : extended) {
				final T ref = (T) WebContext.INSTANCE.cache().getBean(clazz);
				if (ref != null) {
					beans.add(ref);
				}
			}
			return beans;
		} else {
			return null;
		}
	}

	protected abstract WebDataService service(List<T> biz, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException;

	/**
	 * Its name is also the scan key, so subclasses that return the same interface share one key.
	 */
	protected abstract Class<T> serviceInterface();
}
