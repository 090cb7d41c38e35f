package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;

/**
 * Data service base for standby memberships of the logged in member.
 * 
 */
public abstract class CMSFirmStandbyAbstraction extends DataServiceMarker implements PrefixMemberRole {

    /**
     * Handle metadata of member profiles.
     */
    @Inject
    private CMSMemberBO memberBO;

    /**
     * Get member's standby firms.
     * 
     * @param parameters
     *            input parameters of web request
     * @return rows and profiles list
     */
    protected SearchDTO<CMSMember> profiles(Map<String, Object> parameters) {
        // Waiting memberships are always read for the logged in principal. The request parameters
        // do not filter or page them.
        SearchDTO<CMSMember> searchResult = memberBO.waitingOfMember(SecurityUtil.getPrincipal());
        if (searchResult == null) {
            // A null result becomes an empty SearchDTO.
            searchResult = new SearchDTO<CMSMember>();
        }
        return searchResult;
    }
}
