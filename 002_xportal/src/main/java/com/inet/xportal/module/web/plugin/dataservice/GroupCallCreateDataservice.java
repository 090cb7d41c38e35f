/*
 * Creates a group conference session, or edits one the caller belongs to. With a "conferenceID" it
 * loads that session for the principal. Without one it builds a new session owned by the
 * principal. Either way it applies the optional fields, toggles the listed members, and then
 * saves.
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

@Named("conferencegroupcreate")
@XPortalPageRequest(uri = "conference/groupcreate", result = "json-xstream", transaction = true, inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Conference service")
public class GroupCallCreateDataservice extends PluginSubfirmAbstraction {

	@Inject
	private ConferenceSessionBO	sessionBO;

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		ConferenceSession conference = new ConferenceSession();

		String confrenceID = XParamUtils.getString("conferenceID", inputParams);
		if (StringUtils.hasLength(confrenceID)) {
			// The lookup is scoped to the principal, so an id for a session the caller is not in
			// behaves like an unknown id.
			if ((conference = sessionBO.loadByMember(confrenceID, action.getPrincipal())) == null) {
				logger.error("Conference {} is not found.", confrenceID);
				// An unknown id returns an empty session and saves nothing.
				return new ObjectWebDataservice(new ConferenceSession());
			}
		} else {
			// A fresh session gets a unique token as its conference id and starts with end-to-end
			// off. The creator is its first member, under the action's alias as full name.
			conference.setConferenceID(StringUUID.uniqueToken());
			conference.setCreator(action.getPrincipal());
			conference.setOrganId(action.getOrganId());
			conference.setEnd2end(Boolean.FALSE);
			ConferenceMember creator = new ConferenceMember(action.getPrincipal());
			creator.setFullname(action.getAlias());
			conference.getMembers().add(creator);
		}
		// Each param falls back to the session's current value. On an edit, omitted fields are
		// kept; on a new session they stay at their defaults.
		conference.setPlugin(XParamUtils.getString("plugin", inputParams, conference.getPlugin()));
		conference.setMessage(XParamUtils.getString("message", inputParams, conference.getMessage()));
		conference.setSubject(XParamUtils.getString("subject", inputParams, conference.getSubject()));
		conference.setStarted(XParamUtils.getLong("started", inputParams, conference.getStarted()));
		conference.setExipred(XParamUtils.getLong("exipred", inputParams, conference.getExipred()));

		String members = XParamUtils.getString("members", inputParams);
		if (StringUtils.hasLength(members)) {
			// Each listed member is toggled. With members "a,b" when "a" is already in, "a" is
			// removed and "b" is added with its full name from MemberManager. Entries are not
			// trimmed, and a name listed twice is added and then removed again.
			for (String member : members.split(",")) {
				ConferenceMember join = new ConferenceMember(member);
				if (conference.getMembers().contains(join)) {
					conference.getMembers().remove(join);
				} else {
					join.setFullname(MemberManager.INSTANCE.getFullname(member));
					conference.getMembers().add(join);
				}
			}
		}
		// A loaded session carries a uuid and is updated in place. Otherwise it is added as new.
		if (StringUtils.hasLength(conference.getUuid())) {
			sessionBO.update(conference.getUuid(), conference);
		} else {
			sessionBO.add(conference);
		}
		return new ObjectWebDataservice(conference);
	}
}
