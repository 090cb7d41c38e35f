/*
 * Lets firm administrators switch a named CMS application between published and design state,
 * inside a transaction, and returns the updated record as JSON. The application is looked up by
 * name, its changed field is set, the update time is stamped and the record is saved.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application activation
 */
@XPortalDataService(roles = { "$firm_admin" }, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/activate", transaction = true, result = "json-xstream")
@Named("cmsapplicationactivate")
public class CMSApplicationActivateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(CMSApplicationActivateDataservice.class);

    @Inject
    private CMSApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction abstractBaseAction, Map<String, Object> requestParams) throws WebOSBOException {

        CMSApplication cmsApplication;
        // A missing or empty application parameter, or a name with no stored application, adds a
        // violation and ends the request with WebOSBOException.
        String appParam = XParamUtils.getString("application", requestParams);
        if (StringUtils.hasLength(appParam) == false) {
            logger.error("The application name is required.");
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        if ((cmsApplication = appBO.loadByName(appParam)) == null) {
            logger.error("The application {} is not found.", appParam);
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // activate defaults to true, so a request without it publishes; only an explicit false
        // moves the application back to DESIGN.
        if (XParamUtils.getBoolean("activate", requestParams, Boolean.TRUE) == true) {
            // Only the changed field is set here; the status field keeps its stored value.
            cmsApplication.setChanged(StatusType.PUBLISHED.name());
        } else {
            cmsApplication.setChanged(StatusType.DESIGN.name());
        }
        // The update time is stamped before saving so the stored record carries the time of this
        // change.
        cmsApplication.setUpdate(System.currentTimeMillis());
        appBO.update(cmsApplication.getUuid(), cmsApplication);
        return new ObjectWebDataservice(cmsApplication);
    }
}
