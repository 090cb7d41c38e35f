package com.inet.xportal.nosql.web.util;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.marketplace.MarketplaceFactory;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.HttpClientUtils;
import com.inet.xportal.web.util.PageUtil;

import java.io.File;

import org.apache.shiro.util.StringUtils;

/**
 * Package utilities.
 * 
 */
public class MarketplaceUtils {

	/**
	 * Cloud management REST path built from the configured cloud service
	 * 
	 *
	 */
	public static String cloudRestPath(final String uri, final String params){
		// Uses the CloudServiceConfigBO bean from the web context cache.
		return cloudRestPath(WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class), uri, params);
	}

	/**
	 * Cloud management REST path built from the given cloud service
	 * 
	 *
	 */
	public static String cloudRestPath(final CloudServiceConfigBO cloud, final String uri, final String params){
		String path = cloud.mngmRestAPIPath();
		// When the management path is null or empty it is returned as is, and uri and params are
		// ignored.
		if(StringUtils.hasLength(path)){
			path = PageUtil.uriBuilder(new String[]{path, uri, params});
		}
		return path;
	}

	/**
	 * Package marketplace download
	 * 
	 *
	 */
	public static Object download(final File file, final String json) throws WebOSBOException {
		// Any Throwable, including a failure to obtain the factory, is rethrown as
		// WebOSBOException "Bad request!" with the cause attached.
		try {
			MarketplaceFactory mktFactory = ProxyServiceManager.INSTANCE.service(MarketplaceFactory.class);
			return mktFactory.download(json, file);
			
		} catch (Throwable t) {
			throw new WebOSBOException("Bad request!", t);
		}
	}
	

	/**
	 * Downloads the package at downloadPath, with the query string appended, into file.
	 */
	public static void marketplaceDownload(final File file, final String downloadPath, final String httpQueryString) throws WebOSBOException {
		HttpClientUtils.downloadFile(file, downloadPath + httpQueryString, null);
	}
}
