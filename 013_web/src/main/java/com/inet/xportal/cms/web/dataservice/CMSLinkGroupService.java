/*
 * Lists the link group names for the site, CMS prefix, language and "type" parameter as a JSON
 * list. loadLink is overridden to return null, so no link id is needed. cmsMode returns 2 instead
 * of the base 0.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.model.CMSLinkModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("cmslinkgroup")
@XPortalDataService(description = "CMS Link service")
@XPortalPageRequest(uri = "cms/link/group", inherit = true, result = "json-xstream")
public class CMSLinkGroupService extends CMSLinkAbstraction {

    @Override
    protected CMSLinkModel loadLink(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Bypasses the base uuid check and lookup; the link passed to biz is therefore null here.
        return null;
    }

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 2;
    }

    @Override
    protected WebDataService biz(CMSFirm firm, CMSLinkModel link, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<String> groups = linkBO.queryGroup(action.getSiteID(), getCMSPrefix(firm), getLanguage(action, params),
                XParamUtils.getString("type", params));

        if (null == groups) {
            // A null from the group query becomes an empty list, so the response carries an empty
            // list rather than no data.
            groups = new ArrayList<>();
        }
        return new ListWebDataservice(groups);
    }

}
