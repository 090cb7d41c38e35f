/*
 * Works out the role list for a user in a marketplace organization and decides whether an
 * organization counts for this prefix. Both methods first turn away organizations that are the
 * local context or that the sub-firm profile bean claims by prefix.
 */
package com.inet.xportal.cms.web.marketplace;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.security.CloudMultitenant;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("FirmMarketAuthorityBO")
public class FirmMarketAuthorityBO implements FirmPrefixVerification, CloudMultitenant {

    @Override
    public List<String> getRolePrefix(String userCode, String orgnizationId, boolean isRealm) {
	// Local-context and sub-firm organizations get an empty list, so they receive none of the
	// marketplace roles added below.
	if (WebContext.INSTANCE.cache().localContext(orgnizationId) || WebContext.INSTANCE.cache()
		.getBean(SubFirmProfileBO.class).prefixVerify(orgnizationId)) {
	    // not for firms or subfirms
	    return new ArrayList<String>();
	}
	List<String> roles = CloudAASService.INSTANCE.cache().getCaasService().getRoleService()
		.baseRoles(orgnizationId, userCode, isRealm);
	// The role service may return null; starting from an empty list still lets the two marketplace
	// roles be added.
	if (roles == null) {
	    roles = new ArrayList<String>();
	}
	String role = AclManager.INSTANCE.getRole("$cloud_marketplace");
	// The contains checks keep a role from appearing twice when the base roles already hold it.
	if (!roles.contains(role)) {
	    roles.add(role);
	}
	String community = AclManager.INSTANCE.getRole("$community");
	if (!roles.contains(community)) {
	    roles.add(community);
	}
	return roles;
    }

    @Override
    public boolean verification(String organization, String defaultPrefix) {
	if (WebContext.INSTANCE.cache().localContext(organization)) {
	    return false;
	}
	SubFirmProfileBO subBo = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class);
	if (subBo.prefixVerify(organization)) {
	    return false;
	}
	// true if the organization is known to the organization manager
	return StringUtils.hasLength(OrganizationManager.INSTANCE.getOrganId(organization));
    }
   
}
