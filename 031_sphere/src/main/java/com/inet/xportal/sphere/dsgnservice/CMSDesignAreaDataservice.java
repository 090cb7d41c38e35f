/*
 * Answers the cmsdesign/template/areas request for users with the designer role by asking the
 * template business object for its areas and wrapping that list as a list result serialized as
 * JSON.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesigntemplateareas")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/template/areas", result = "json-xstream")
public class CMSDesignAreaDataservice extends DataServiceMarker {

    @Inject
    private CMSTemplateBO templateBO;

    /**
     * Ignores the action and parameters; the result depends only on what queryAreas returns.
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return new ListWebDataservice(templateBO.queryAreas());
    }
}
