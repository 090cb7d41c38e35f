package com.inet.xportal.billing.utils;

import com.inet.xportal.nosql.web.model.SiteDataModel;

public class BillingUtil {
	/**
	 * Builds the client ID of a site
	 * 
	 * @param siteModel the site
	 * @return firm context and cloud domain joined by "@"
	 */
	public static String clientIDMaker(SiteDataModel siteModel) {
		return siteModel.getFirmContext() + "@" + siteModel.getCloudDomain();
	}
}
