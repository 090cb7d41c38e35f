/*
 * Lists the CMS firms that belong to the calling organisation. Unlike its siblings, this class
 * extends PluginSubfirmAbstraction directly. It therefore skips the prefix resolution and firm
 * loading of CMSFirmAbstraction and works only from the site and the subfirm.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CMS site list service.
 *
 */
@Named("cmsdesignfirmlist")
@XPortalDataService(roles = "$sub_admin", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/firm/list", inherit = true, result = "json-xstream")
public class CMSFirmListDataservice extends PluginSubfirmAbstraction {

    /** CMSFirmBO. */
    @Inject
    private CMSFirmBO firmBO;

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction# service (com.inet.xportal.nosql.web.model.SiteDataModel,
     * com.inet.xportal.nosql.web.model.SubFirmProfile, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    protected WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The owner id is derived the same way as in CMSFirmAbstraction.service, so this list
        // matches the firms the other services can load.
        String organId = FirmServiceUtil.getOrganId(site, firm);
        SearchDTO list = firmBO.firmOfOwner(organId);
        // An empty SearchDTO replaces null, so the response is always an object, even for an owner
        // with no firms.
        if (list == null) {
            list = new SearchDTO();
        }

        return new ObjectWebDataservice(list);
    }

}
