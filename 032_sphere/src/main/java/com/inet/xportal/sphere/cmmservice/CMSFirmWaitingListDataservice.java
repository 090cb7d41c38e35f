/*
 * Web data service at cmsfirm/profile/waitinglist. After the inherited firm lookup for the caller
 * succeeds, it returns the members that memberBO.waitingOfOwner lists for that firm's prefix and
 * the principal. It keeps the default memberNotAllowed hook, so this class adds no check beyond
 * the firm lookup.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsfirmprofilewaitinglist")
@XPortalDataService(roles = { "$community" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/waitinglist", inherit = true, result = "json-xstream")
public class CMSFirmWaitingListDataservice extends CMSFirmAbstraction {

    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {

        SearchDTO<CMSMember> members = memberBO.waitingOfOwner(firm.getPrefix(), SecurityUtil.getPrincipal());
        // A null lookup becomes an empty SearchDTO, so the response always wraps an object.
        if (members == null) {
            members = new SearchDTO<CMSMember>();
        }
        return new ObjectWebDataservice(members);
    }
}
