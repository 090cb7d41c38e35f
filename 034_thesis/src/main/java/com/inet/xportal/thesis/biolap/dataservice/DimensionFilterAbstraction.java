/*
 * Base for sub-firm plugin data services that answer with a list of filter values. service hands
 * the site data, sub-firm profile, action and params unchanged to the subclass's filterDimension,
 * then wraps the returned list in a web data service.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

public abstract class DimensionFilterAbstraction extends PluginSubfirmAbstraction{
	
	protected final WebDataService service(SiteDataModel siteDataModel, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice(filterDimension(siteDataModel, profile, action, params));
	}
	
	/**
	 * Subclasses build the filter values from the same arguments service receives. Any
	 * WebOSBOException thrown here passes straight out of service.
	 */
	protected abstract List<FilterValue> filterDimension(SiteDataModel siteDataModel, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException ;

}
