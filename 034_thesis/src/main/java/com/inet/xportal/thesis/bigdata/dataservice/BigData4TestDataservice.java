/*
 * Registers a JSON data service named bigdatatest at the bigdata/test URI. Its service hook
 * ignores the site, subfirm, action and parameters it receives and returns the fixed string DONE
 * on every call.
 */
package com.inet.xportal.thesis.bigdata.dataservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("bigdatatest")
@XPortalDataService(description = "BigData service")
@XPortalPageRequest(inherit = true, result = "json-xstream", uri = "bigdata/test")
public class BigData4TestDataservice extends PluginSubfirmAbstraction {

	/**
	 * Declared final, so subclasses cannot change this reply.
	 */
	@Override
	protected final WebDataService service(	SiteDataModel siteConfig,
																		SubFirmProfile subfirmConfig,
																		AbstractBaseAction webAction,
																		Map<String, Object> dynmicParams) throws WebOSBOException {
		// No query or connection is made here; the reply is the same whatever the request carries.
		return new ObjectWebDataservice("DONE");
	}

}
