/*
 * Deploys font files: parsing does nothing, and files sit under a per-site path built from the
 * "font" handler name.
 */
package com.inet.xportal.web.deployer.impl;

import javax.servlet.ServletContext;

/**
 * 处理字体文件
 */
public class FontDeployHandler  extends FileDeployAbstraction {
	
	/**
	 * 资源处理Key
	 */
	public static final String DEPLOY_HANDLE_KEY="font";
	
	/**
	 * 取消解析
	 */
	@Override
	protected void parser(ServletContext sc,String context, String site,String module){
		
	}
	
	@Override
	protected String parser(ServletContext sc,String context, String site, String module, String content, String data){	
		// Fonts are not parsed, so no key is returned.
		return null; 
	}
	
	
	/**
	 * 获取标识
	 */
	@Override
	public String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}

	/**
	 * 返回web访问路径
	 */
	@Override
	public String[] resourcePath(boolean flag, String site, String module, String uri) {
		// The site is part of the path, unlike the JavaScript handler, which passes "".
		return getResourcePath(flag, site, module, getHandleName(), uri);
	}

}
