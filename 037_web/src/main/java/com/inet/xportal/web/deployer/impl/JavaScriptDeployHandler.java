package com.inet.xportal.web.deployer.impl;

import javax.servlet.ServletContext;

/**
 * JavaScript处理器
 */
public class JavaScriptDeployHandler  extends FileDeployAbstraction {
	
	
	/**
	 * 资源处理Key
	 */
	public static final String DEPLOY_HANDLE_KEY="js";
	
	/**
	 * 取消解析
	 */
	@Override
	protected void parser(ServletContext sc,String context, String site,String module){
		
	}
	
	/**
	 * Scripts are deployed as files, so parsing does nothing and returns the key (here "site").
	 */
	@Override
	protected String parser(ServletContext sc, String context, String site, String module, String content, String data){	
		return site;
	}

	/**
	 * 获取标识
	 */
	@Override
	public final String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}

	/**
	 * 返回web访问路径
	 */
	@Override
	public String[] resourcePath(boolean flag, String site, String module, String uri) {
		// An empty site makes script paths the same for every site.
		return getResourcePath(flag, "", module, getHandleName(),uri);
	}

}
