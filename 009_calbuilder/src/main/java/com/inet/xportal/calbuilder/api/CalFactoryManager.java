/*
 * Single enum instance that hands out the CalFactory proxy from ProxyServiceManager, rethrowing
 * any lookup failure as a RuntimeException.
 */
package com.inet.xportal.calbuilder.api;

import com.inet.xportal.web.cache.ProxyServiceManager;

/**
 * <p>
 * 功能描述：单件模式
 * </p>
 *
 */
public enum CalFactoryManager {

	/** 单件模式 */
	INSTANCE;
	
	
	/**
	 * @return 日程服务代理
	 */
	public CalFactory service(){
		try {
			return ProxyServiceManager.INSTANCE.service(CalFactory.class);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
