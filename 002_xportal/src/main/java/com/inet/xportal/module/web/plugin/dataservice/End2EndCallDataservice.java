/*
 * Starts a one-to-one call on "conference/end2end". When the request names a "callTo" member, it
 * builds a conference session with a fresh id, the current principal as creator, the organization,
 * optional plugin and message, the start time and a subject naming the callee. It adds the caller
 * and callee as members with their full names, then stores the session. Without "callTo" nothing
 * is stored and a blank session is returned.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.data.ConferenceMember;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * End to end call service.
 * 
 */
@Named("conferenceend2end")
@XPortalDataService(roles = "$community", description = "Conference service")
@XPortalPageRequest(uri = "conference/end2end", inherit = true, result = "json-xstream")
public class End2EndCallDataservice extends PluginSubfirmAbstraction {

	/**
	 * Injected store that persists new conference sessions.
	 */
	@Inject
	private ConferenceSessionBO sessionBO;

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
	 *      com.inet.xportal.nosql.web.model.SubFirmProfile,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile firm,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		ConferenceSession session = new ConferenceSession();
		String caller = XParamUtils.getString("callTo", parameter);
		// A missing or empty callTo skips every step, so the returned session has no id and no
		// members.
		if (StringUtils.hasLength(caller)) {
			session.setConferenceID(StringUUID.uniqueToken());
			session.setCreator(action.getPrincipal());
			session.setOrganId(action.getOrganId());
			session.setPlugin(XParamUtils.getString("plugin", parameter, ""));
			session.setMessage(XParamUtils.getString("message", parameter, ""));
			session.setEnd2end(true);
			// The start time is wall-clock milliseconds taken at request time.
			session.setStarted(System.currentTimeMillis());
			// Example: callTo "bob" gives the subject "Call [bob]".
			session.setSubject("Call [" + caller + "]");
			// The creator is added before the callee, so the member list holds the caller first
			// and the callee second.
			ConferenceMember creator = new ConferenceMember(
					action.getPrincipal());
			creator.setFullname(action.getAlias());
			session.getMembers().add(creator);
			ConferenceMember callee = new ConferenceMember(caller);
			// The callee's display name comes from MemberManager by member id, while the creator's
			// comes from the action alias.
			callee.setFullname(MemberManager.INSTANCE.getFullname(caller));
			session.getMembers().add(callee);
			// The session is stored only after both members have been added.
			sessionBO.add(session);
		}
		return new ObjectWebDataservice(session);
	}
}
