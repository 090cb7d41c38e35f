/*
 * Admin endpoint that deletes one push application, inside a transaction. It requires an "appID"
 * parameter, checks that the record exists, removes it, and returns the record as it was loaded
 * before removal.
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

@Named("unifiedpushappdelete")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/application/delete", transaction = true, result = "json-xstream")
public class PushApplicationDeleteDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(PushApplicationDeleteDataservice.class);

    @Inject
    private PushApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String appID = XParamUtils.getString("appID", params);
        // A missing or empty id is logged and rejected with a generic "Bad request!" error before
        // any store access.
        if (!StringUtils.hasLength(appID)) {
            logger.error("The ID of application is required.");
            throw new WebOSBOException("Bad request!");
        }
        // Loading first lets an unknown id fail with the same error instead of calling remove. It
        // also keeps the record so the response can show what was deleted.
        PushApplication app = appBO.load(appID);
        if (app == null) {
            logger.error("The ID {} of application is not found.", appID);
            throw new WebOSBOException("Bad request!");
        }
        // The record is removed by the id from the request. The object returned below is the copy
        // loaded just before removal.
        appBO.remove(appID);
        return new ObjectWebDataservice(app);
    }
}
