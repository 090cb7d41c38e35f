/*
 * Answers the cms/page/type/list request with the page types from SiteMenuUtil, wrapped as one
 * JSON object, without reading the action or any request parameter.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named(value = "cmspagetypelist")
@XPortalDataService(description = "CMS Page service")
@XPortalPageRequest(uri = "cmspage/type/list", inherit = true, result = "json-xstream")
public class CMSPageTypeDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        // A new wrapper is built on each call around whatever pageTypes returns.
        return new ObjectWebDataservice(SiteMenuUtil.pageTypes());
    }
}
