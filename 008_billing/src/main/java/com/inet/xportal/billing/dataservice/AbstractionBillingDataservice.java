/*
 * Gives every billing dataservice the caller's site before its own logic runs. The final
 * two-argument service loads the site through SiteBO from the action's site ID. It then hands that
 * site to the abstract three-argument service, which each concrete subclass implements, so
 * subclasses never look the site up themselves.
 */
package com.inet.xportal.billing.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractionBillingDataservice extends DataServiceMarker {

	protected final static Logger logger = LoggerFactory.getLogger(AbstractionBillingDataservice.class);

	@Inject
	protected SiteBO siteBO;

	protected abstract WebDataService service(SiteDataModel site, AbstractBaseAction action,
			Map<String, Object> httpRequest) throws WebOSBOException;

	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> httpRequest)
			throws WebOSBOException {
		SiteDataModel site = this.siteBO.load(action.getSiteID());
		return this.service(site, action, httpRequest);
	}
}
