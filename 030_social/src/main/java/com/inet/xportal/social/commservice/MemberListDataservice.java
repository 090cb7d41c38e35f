/*
 * Returns one page of the caller's member list as a SearchDTO, optionally filtered by the
 * "category" parameter. The offset and page size are read from the request context by helper
 * methods.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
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

import javax.inject.Named;

/**
 * Member list
 *
 *
 */
@Named("socialmemberlist")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/member/list", inherit = true, result = "json-xstream")
public class MemberListDataservice extends SocialBaseAbstraction {

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // An absent category is passed to memberBO.query as null, with no default applied.
        SearchDTO list = memberBO.query(principal, XParamUtils.getString("category", context), getPageOffset(context), getPageSize(context));
        // A null result is replaced with an empty SearchDTO, so the reply always carries an
        // object.
        if (list == null) {
            list = new SearchDTO();
        }

        return new ObjectWebDataservice(list);
    }
}
