/*
 * Returns the group conference sessions for the signed-in principal as a SearchDTO, using the
 * result of sessionBO.group.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("conferencegroupcall")
@XPortalPageRequest(uri = "conference/groupcall", result = "json-xstream", inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Conference service")
public class GroupCallDataservice extends PluginSubfirmAbstraction {

	@Inject
	private ConferenceSessionBO sessionBO;

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		SearchDTO conference = sessionBO.group(action.getPrincipal());
		// A null result becomes an empty SearchDTO, so the client always receives an object to
		// read instead of null.
		if (conference == null) conference = new SearchDTO();
		return new ObjectWebDataservice(conference);
	}
}
