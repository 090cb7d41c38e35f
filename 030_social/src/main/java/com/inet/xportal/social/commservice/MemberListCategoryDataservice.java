/*
 * Returns the result of memberBO.category for the calling user, wrapped as a list result.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * List CATEGORY
 *
 *
 */
@Named("socialmembercategory")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/member/category", inherit = true, result = "json-xstream")
public class MemberListCategoryDataservice extends SocialBaseAbstraction {

    /**
     * Returns the caller's member-list categories from memberBO.category(principal). No request
     * parameters are read, so the result depends only on the calling user.
     */
    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // Unlike the other services here, the result is wrapped in ListWebDataservice rather than
        // ObjectWebDataservice.
        return new ListWebDataservice(memberBO.category(principal));
    }
}
