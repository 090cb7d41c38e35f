/*
 * Admin endpoint that updates a push application inside a transaction. It requires an existing
 * "appID", copies only the "description" parameter onto the loaded record, saves it, and returns
 * the updated record.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.unifiedpush.bo.PushApplicationBO;
import com.inet.xportal.module.web.model.PushApplication;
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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("unifiedpushappupdate")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/application/update", transaction = true, result = "json-xstream")
public class PushApplicationUpdateDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(PushApplicationUpdateDataservice.class);

    @Inject
    private PushApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // A missing or empty id is logged and rejected with a generic "Bad request!" error.
        String appID = XParamUtils.getString("appID", params);
        if (!StringUtils.hasLength(appID)) {
            logger.error("The ID of application is required.");
            throw new WebOSBOException("Bad request!");
        }
        // The loaded record is the base for the update. Every field except description keeps its
        // stored value, and update is keyed by the record's own uuid rather than the request
        // parameter.
        PushApplication app = appBO.load(appID);
        if (app == null) {
            logger.error("The ID {} of application is not found.", appID);
            throw new WebOSBOException("Bad request!");
        }
        // do update here
        app.setDescription(XParamUtils.getString("description", params));
        // save push application
        appBO.update(app.getUuid(), app);
        // The response is the same object that was passed to update, carrying the description
        // taken from the request.
        return new ObjectWebDataservice(app);
    }
}
