/*
 * Deletes a group conference session, but only for its creator. The session is looked up by
 * "conferenceID" scoped to the principal, then removed by its uuid.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("conferencegroupremove")
@XPortalPageRequest(uri = "conference/groupremove", result = "json-xstream", transaction = true, inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Conference service")
public class GroupCallRemoveDataservice extends PluginSubfirmAbstraction {

	@Inject
	private ConferenceSessionBO sessionBO;

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		String confrenceID = XParamUtils.getString("conferenceID", inputParams);
		// Without a "conferenceID", nothing is looked up.
		if (StringUtils.hasLength(confrenceID)) {
			ConferenceSession conference = sessionBO.loadByMember(confrenceID, action.getPrincipal());
			// Members who did not create the session cannot remove it. They, and callers with
			// unknown ids, fall through to the empty result.
			if (conference != null && action.getPrincipal().equals(conference.getCreator())) {
				// Removal uses the stored uuid, not the conference id from the request.
				sessionBO.remove(conference.getUuid());
				return new ObjectWebDataservice(conference);
			}
		}
		// An empty session signals that nothing was removed. A successful removal returns the
		// deleted session instead.
		return new ObjectWebDataservice(new ConferenceSession());
	}
}
