/*
 * Builds the list of audiences a community member can address, returned as JSON for the member
 * tree request. The principal's own categories, from memberBO, each become a FRIEND entry keyed by
 * an owner code that SocialUtil.ownercodeBuilder derives from the principal and category. Each
 * entry of the departments map that SocialBaseAbstraction prepared becomes a COMPANY entry. Friend
 * entries always come before company entries in the list.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("socialmembertree")
@XPortalDataService(description = "Social Member service", roles = "$community")
@XPortalPageRequest(uri = "social/member/tree", result = "json-xstream", inherit = true)
public class MemberStructureDataservice extends SocialBaseAbstraction {

	@Override
	protected WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		List<MemberDTO> members = new ArrayList<MemberDTO>();
		List<String> categorys = memberBO.category(principal);
		if (!CollectionUtils.isEmpty(categorys)) {
			// The raw category name is the second constructor argument, while the first is the
			// combined owner code, so two principals with the same category still get distinct
			// codes.
			for (String category : categorys) {
				members.add(new MemberDTO(SocialUtil.ownercodeBuilder(principal, category), category,
						PolicyType.FRIEND.name()));
			}
		}
		if (!CollectionUtils.isEmpty(departments)) {
			for (String frcode : departments.keySet()) {
				// The map value is passed as the second argument, so the organization entry that
				// the base class adds with value "COMPANY" carries that word rather than a
				// department name.
				members.add(new MemberDTO(frcode, departments.get(frcode), PolicyType.COMPANY.name()));
			}
		}
		return new ObjectWebDataservice(members);
	}
}
