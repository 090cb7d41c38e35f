/*
 * Looks up a design page by the name request parameter together with the current principal and
 * returns it. When the lookup gives null, a new DesignPage is returned instead, so the response
 * carries a page object either way.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Check page exists.
 *
 *
 */
@Named("designpagecheckexists")
@XPortalDataService(roles = "$firm_designer", description = "Page design service")
@XPortalPageRequest(uri = "design/page/checkexists", inherit = true, result = "json-xstream")
public class DesignPageCheckExistsDataservice extends DataServiceMarker {

    /**
     * Dao for DesignPage
     */
    @Inject
    private DesignPageBO pageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The third argument supplies the fallback, so an absent name is passed to loadByName as
        // an empty string rather than null.
        String name = XParamUtils.getString("name", params, "");
        DesignPage page = pageBO.loadByName(name, SecurityUtil.getPrincipal());
        // A page created here has had no setUuid call, which lets the caller tell a match apart
        // from no match by the uuid it gets back.
        if (page == null) {
            page = new DesignPage();
        }
        return new ObjectWebDataservice(page);
    }
}
