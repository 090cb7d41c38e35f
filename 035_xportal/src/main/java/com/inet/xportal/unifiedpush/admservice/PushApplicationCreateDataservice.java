/*
 * Admin endpoint that creates a push application inside a transaction. The PushApplication model
 * bound to the request action is stored through PushApplicationBO.add, and the same object is
 * returned as JSON with its new uuid set.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("unifiedpushappcreate")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/application/create", transaction = true, result = "json-xstream")
public class PushApplicationCreateDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(PushApplicationCreateDataservice.class);

    @Inject
    private PushApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        PushApplication appPush = action.getModel(PushApplication.class);
        logger.debug("Save push application");
        // add returns the id of the new record. The model's uuid is set only when that id is
        // non-empty; otherwise the model is returned with whatever uuid it already had.
        String mID = appBO.add(appPush);
        if (StringUtils.hasLength(mID)) {
            appPush.setUuid(mID);
        }
        return new ObjectWebDataservice(appPush);
    }
}
