/*
 * Upload variant of the converge search, registered at converge/upload with the file upload action
 * in front of it; it loads the current site and returns the merged ConvergeDTO from the converge
 * flow of ConvergeAbstraction.
 */
package com.inet.xportal.nosql.web.converge.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * Converge logic
 */
@Named("convergeupload")
@XPortalDataService(roles = "$community", description = "Converge service")
@XPortalPageRequest(uri = "converge/upload", inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ConvergeMainUploadDataservice extends ConvergeAbstraction {

    @Override
    protected String convergeType(Map<String, Object> parameter) {
        // The service type comes from the "converge" parameter, as for the search endpoint.
        return XParamUtils.getString("converge", parameter);
    }

    @Override
    protected final WebDataService service(AbstractBaseAction instance, Map<String, Object> parameter)
            throws WebOSBOException {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        // The action is passed through, so user and firm prefix come from it rather than from the
        // parameters.
        return new ObjectWebDataservice(converge(site, instance, parameter));
    }
}
