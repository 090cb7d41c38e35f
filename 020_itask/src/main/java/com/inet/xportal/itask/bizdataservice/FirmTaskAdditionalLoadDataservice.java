/*
 * Returns one additional package, loaded by the "packageID" request parameter, as a JSON object
 * for firm users.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Plain data service with no workflow context; the package is read without reference to the
 * calling user's tasks.
 */
@Named("firmtaskadditionalload")
@XPortalDataService(roles = { "$firm_user" }, description = "Additional service")
@XPortalPageRequest(uri = "firmtask/additional/load", result = "json-xstream")
public class FirmTaskAdditionalLoadDataservice extends DataServiceMarker {

    @Inject
    private AdditionalPackageBO packageBO;

    @Override
    protected final WebDataService service(AbstractBaseAction baseAction,
                                           Map<String, Object> parameter) throws WebOSBOException {
        // A missing packageID is passed on as an empty string, not null, and the loaded result is
        // wrapped as it is, with no not-found check.
        return new ObjectWebDataservice(packageBO.load(XParamUtils.getString("packageID", parameter, "")));
    }

}
