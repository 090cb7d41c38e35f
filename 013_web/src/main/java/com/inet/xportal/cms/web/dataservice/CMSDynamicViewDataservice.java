/*
 * Serves cms/dynamicview by returning the item handed in by its base class, after optionally
 * pushing an analytics message and running the inherited addHocBuilder and openGraphBuilder.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.util.AnalyticsUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * CMS Dynamic data service class
 *
 */
@Named("cmsdynamicview")
@XPortalDataService(description = "CMS Dynamic service")
@XPortalPageRequest(uri = "cms/dynamicview", inherit = true, result = "json-xstream")
public class CMSDynamicViewDataservice extends CMSItemAbstraction {

	@Override
	protected WebDataService service(CMSFirm firm, CMSItemModel item, AbstractBaseAction action,
			Map<String, Object> req) throws WebOSBOException {
		// A message built from the item and action is pushed through PushEventBO only when the
		// analytics data-lake setting is off.
		if (!ConfigureLoader.INSTANCE.getAnalytics().dataLake()) {
			WebContext.INSTANCE.cache().getBean(PushEventBO.class)
					.message(AnalyticsUtil.messageBuilder(item, action));
		}
		// The item returned is the same instance that both builders receive.
		addHocBuilder(item, action);
		openGraphBuilder(firm, item, action, req);
		return new ObjectWebDataservice(item);
	}

}
