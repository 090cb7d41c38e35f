/*
 * Loads one menu through the base class's "menu"/"menuID" lookup, fills in its path with
 * SiteMenuUtil.menuPath and returns it as JSON. cmsMode returns 2 instead of the base 0. A missing
 * or unknown menu ends with the base class's violation and exception before this code runs.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.model.MenuContext;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cmsmenucontextload")
@XPortalDataService(description = "CMS Menu service")
@XPortalPageRequest(uri = "cms/menucontext/load", inherit = true, result = "json-xstream")
public class CMSMenuContextLoadDataservice extends CMSMenuContexAbstraction {

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 2;
    }

    @Override
    protected WebDataService biz(CMSFirm firm, MenuContext menu, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The path is computed on each request and is not saved back to the menu here.
        SiteMenuUtil.menuPath(firm, menu);
        return new ObjectWebDataservice(menu);
    }

}
